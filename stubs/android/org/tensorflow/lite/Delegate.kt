// Stand-in for TensorFlow Lite's Delegate (the native runtime cannot load on a desktop JVM).
package org.tensorflow.lite

/** A hardware delegate an [Interpreter] may be asked to use. */
interface Delegate {
    fun close() {}
}
