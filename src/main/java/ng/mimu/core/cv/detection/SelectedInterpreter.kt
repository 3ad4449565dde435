package ng.mimu.core.cv.detection

import org.tensorflow.lite.Interpreter

/**
 * rejected holds delegates not chosen. PersonDetector.close closes the interpreter.
 */
data class SelectedInterpreter(
    val interpreter: Interpreter,
    val delegate: TfliteDelegate,
    val benchmark: DelegateBenchmark,
    val rejected: List<DelegateBenchmark>
)
