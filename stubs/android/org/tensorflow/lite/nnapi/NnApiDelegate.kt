// Stand-in for TensorFlow Lite's NNAPI delegate: this machine has no NNAPI, so an Interpreter
// built with it refuses (see Interpreter).
package org.tensorflow.lite.nnapi

import org.tensorflow.lite.Delegate

class NnApiDelegate : Delegate
