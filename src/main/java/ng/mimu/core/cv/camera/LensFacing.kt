/*
 * Names which way a camera lens points, plus external and unknown cases.
 */
package ng.mimu.core.cv.camera

enum class LensFacing { FRONT, BACK, EXTERNAL, UNKNOWN }
