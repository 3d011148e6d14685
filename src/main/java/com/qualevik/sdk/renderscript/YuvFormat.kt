package com.qualevik.sdk.renderscript

/**
 * @property formatCode  Native integer indicating format type
 */
enum class YuvFormat private constructor(val formatCode: Int) {
    /**
     * These codes match the android.graphics.ImageFormat constants of the same name.
     */
    NV21(17), // NV21
    YV12(842094169) // YV12
}
