// Stand-in for TensorFlow Lite's GPU delegate: this machine has no GPU delegate (its native
// library cannot load on a desktop JVM), so building one fails, as on a device without a GPU.
package org.tensorflow.lite.gpu

import org.tensorflow.lite.Delegate

class GpuDelegate : Delegate {
    init {
        throw UnsupportedOperationException("GPU delegate is not available on this device")
    }
}
