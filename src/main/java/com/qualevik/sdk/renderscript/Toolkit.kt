package com.qualevik.sdk.renderscript

import android.graphics.Bitmap

/**
 * The native library is loaded and the handle created once, on first access; every call then
 * shares nativeHandle.
 */
object Toolkit {

    private var nativeHandle: Long

    init {
        // This must run before createNative because the external functions are bound from this
        // library. If it fails, the first access to Toolkit throws.
        System.loadLibrary("renderscript-daon")
        nativeHandle = createNative()
    }

    private external fun createNative(): Long

    private external fun nativeColorMatrixBitmap(
        nativeHandle: Long,
        inputBitmap: Bitmap,
        outputBitmap: Bitmap,
        matrix: FloatArray,
        addVector: FloatArray,
        restriction: Restriction?
    )

    private external fun nativeYuvToRgb(
        nativeHandle: Long,
        inputArray: ByteArray,
        outputArray: ByteArray,
        sizeX: Int,
        sizeY: Int,
        format: Int
    );

    private external fun nativeYuvToRgbBitmap(
        nativeHandle: Long,
        inputArray: ByteArray,
        sizeX: Int,
        sizeY: Int,
        outputBitmap: Bitmap,
        value: Int
    )

    /**
     * Convert YUV to RGB.
     *
     * There are 2 supported YUV formats - YV12 and NV21
     *
     * @param inputArray The YUV byte array to be converted.
     * @param sizeX The width of the original image.
     * @param sizeY The height of the original image.
     * @param format The YUV format of the inputArray (YV12 or NV21).
     *
     * @return Bitmap with RGB color format.
     *
     */
    fun yuvToRgbBitmap(inputArray: ByteArray, sizeX: Int, sizeY: Int, format: YuvFormat): Bitmap {
        // Both formats store chroma at half width and half height, so an odd dimension leaves no
        // whole chroma sample.
        if (sizeX % 2 != 0 || sizeY % 2 != 0) {
            throw IllegalArgumentException(
                "RenderScript yuvToRgbBitmap. Non-even dimensions are not supported." +
                        " $sizeX and $sizeY were provided."
            )
        }
        val resultBitmap = Bitmap.createBitmap(sizeX, sizeY, Bitmap.Config.ARGB_8888)
        nativeYuvToRgbBitmap(nativeHandle, inputArray, sizeX, sizeY, resultBitmap, format.formatCode)
        return resultBitmap
    }

    /**
     * Convert YUV to RGB.
     *
     * There are 2 supported YUV formats - YV12 and NV21
     *
     * @param inputArray The YUV byte array to be converted.
     * @param sizeX The width of the original image.
     * @param sizeY The height of the original image.
     * @param format The YUV format of the inputArray (YV12 or NV21).
     *
     * @return A byte array with RGBA color format.
     *
     */
    fun yuvToRgb(inputArray: ByteArray, sizeX: Int, sizeY: Int, format: YuvFormat): ByteArray {
        if (sizeX % 2 != 0 || sizeY % 2 != 0) {
            throw IllegalArgumentException(
                "RenderScript yuvToRgb. Non-even dimensions are not supported." +
                        " $sizeX and $sizeY were provided."
            )
        }
        // RGBA takes four bytes per pixel, e.g. 640x480 needs 640*480*4 = 1,228,800 bytes.
        val outputArray = ByteArray(sizeX * sizeY * 4)
        nativeYuvToRgb(nativeHandle, inputArray, outputArray, sizeX, sizeY, format.formatCode)
        return outputArray
    }

    /**
     * The matrix to convert an RGB value to a grayscale value
     *
     * @return matrix to provide to the colorMatrix method
     *
     */
    val grayscaleMatrix: FloatArray
        get() {
            // Each of R, G and B out becomes 0.299r + 0.587g + 0.114b, and alpha is kept. The
            // weights sum to 1, so grey 100,100,100 stays 100.
            return floatArrayOf(
                0.299f, 0.299f, 0.299f, 0.0f,
                0.587f, 0.587f, 0.587f, 0.0f,
                0.114f, 0.114f, 0.114f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f
            )
        }

    /**
     * Applies a color matrix to an ARGB_8888 bitmap.
     * @param inputBitmap The input bitmap in ARGB_8888 format.
     * @param matrix float array of size 16.
     *
     * The single contiguous array is a matrix that represents a 4x4 matrix in one dimension, representing
     * RGB and alpha input, and RGB and alpha output.
     * In single dimensional array it is ordered as follows :
     * RR, RG, RB, RA,
     * GR, GG, GB, GA,
     * BR, BG, BB, BA,
     * AR, AG, AB, AA.
     *
     * If the matrix is M and the input is:
     *   r, g, b and a
     *
     * The output will be computed:
     *   Rout = r * RR + g * GR + b * BR + a * AR
     *   ...
     * @param addVector vector of size 4.
     * The addVector vector is added to the result.
     * @param restriction The region in the inputBitmap to apply the matrix.
     * null for the entire bitmap.
     * @return a bitmap with the same dimensions and the same configuration as inputBitmap
     *
     */
    @JvmOverloads
    fun colorMatrix(
        inputBitmap: Bitmap, matrix: FloatArray, addVector: FloatArray = floatArrayOf(0.0f, 0.0f, 0.0f, 0.0f),
        restriction: Restriction? = null
    ): Bitmap {
        Validator.validate("colorMatrix", inputBitmap)
        // The 4x4 layout described above needs exactly 16 entries.
        if (matrix.size != 16) {
            throw IllegalArgumentException(
                "RenderScript colorMatrix. matrix should have 16 entries." +
                        " ${matrix.size} provided."
            )
        }
        if (addVector.size != 4) {
            throw IllegalArgumentException("RenderScript colorMatrix. addVector should have 4 entries.")
        }
        // The restriction is checked against the input size before any output bitmap is allocated.
        Validator.validate("colorMatrix", inputBitmap.width, inputBitmap.height, restriction)
        // The output has the same dimensions and configuration as the input.
        val outputBitmap = Validator.createOutputBitmap(inputBitmap)
        nativeColorMatrixBitmap(nativeHandle, inputBitmap, outputBitmap, matrix, addVector, restriction)
        return outputBitmap
    }
}
