/*
 * Lists the pixel layouts a frame can hold; Frame accepts only YUV_420_888.
 */
package ng.mimu.core.cv.camera

enum class FrameFormat { YUV_420_888, RGB_888 }
