package ng.mimu.core.cv.detection

import org.tensorflow.lite.Delegate
import org.tensorflow.lite.Interpreter

/**
 * rejected holds delegates not chosen. PersonDetector.close closes the interpreter, then the
 * native delegate it was built on (null on CPU).
 */
data class SelectedInterpreter(
    val interpreter: Interpreter,
    val delegate: TfliteDelegate,
    val benchmark: DelegateBenchmark,
    val rejected: List<DelegateBenchmark>,
    val nativeDelegate: Delegate? = null,
)
