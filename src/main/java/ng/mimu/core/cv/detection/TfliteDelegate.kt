package ng.mimu.core.cv.detection

/** TFLite execution target, in the order [DelegateSelector] tries them. */
enum class TfliteDelegate { NNAPI, GPU, CPU }
