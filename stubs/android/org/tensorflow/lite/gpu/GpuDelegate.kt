// Stand-in for TensorFlow Lite's GPU delegate: this machine has no GPU delegate, so an
// Interpreter built with it refuses (see Interpreter).
package org.tensorflow.lite.gpu

import org.tensorflow.lite.Delegate

class GpuDelegate : Delegate
