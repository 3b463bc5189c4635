/*
 * Builds scanner input: [luminance] draws a ZXing QR matrix into a 640x480 grey plane, and [yuv],
 * [jpeg] and [png] wrap that plane as a YUV frame, a JPEG frame or an image file. BufferImage and
 * BufferPlane serve fixed byte arrays through the android.media.Image interface, and BufferImage
 * records whether it was closed.
 */
package app.bridge

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.media.Image
import camera.ImageFrame
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer

/** 640x480 camera frames showing a QR code drawn by ZXing, as a camera hands them to the scanner. */
object QrFrames {
    const val WIDTH = 640
    const val HEIGHT = 480
    /** The code's side in pixels, its quiet zone included. */
    const val SIZE = 200

    /** A YUV_420_888 frame of [text]'s code at [left], [top] (none for null); light on dark if [inverted]. */
    fun yuv(text: String?, rotation: Int = 0, left: Int = 100, top: Int = 100, inverted: Boolean = false) =
        ImageFrame(BufferImage(ImageFormat.YUV_420_888, WIDTH, HEIGHT, arrayOf(
            BufferPlane(luminance(text, left, top, inverted), WIDTH),
            BufferPlane(ByteArray(WIDTH * HEIGHT / 4) { -128 }, WIDTH / 2),
            BufferPlane(ByteArray(WIDTH * HEIGHT / 4) { -128 }, WIDTH / 2),
        )), rotation)

    /** The same as a JPEG frame (compressing needs real bitmaps: GraphicsMode NATIVE). */
    fun jpeg(text: String?, rotation: Int = 0, left: Int = 100, top: Int = 100): ImageFrame {
        val stream = ByteArrayOutputStream()
        bitmap(text, left, top).compress(Bitmap.CompressFormat.JPEG, 90, stream)
        // FrameBitmaps reads only the buffer of a JPEG plane, so its stride is given as 0.
        return ImageFrame(BufferImage(ImageFormat.JPEG, WIDTH, HEIGHT, arrayOf(BufferPlane(stream.toByteArray(), 0))), rotation)
    }

    /** Writes the same picture to [file] as a PNG, as the Dart side hands an image to analyze. */
    fun png(text: String, file: File) {
        file.outputStream().use { bitmap(text, 100, 100).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun bitmap(text: String?, left: Int, top: Int): Bitmap {
        // Each luma byte is copied into red, green and blue; for example, -1 reads as 255 and
        // gives 0xFFFFFFFF.
        val pixels = luminance(text, left, top, false).map { 0xFF000000.toInt() or (it.toInt() and 0xFF) * 0x010101 }
        return Bitmap.createBitmap(pixels.toIntArray(), WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)
    }

    private fun luminance(text: String?, left: Int, top: Int, inverted: Boolean): ByteArray {
        // A byte of -1 is 255, which is white, and 0 is black.
        val y = ByteArray(WIDTH * HEIGHT) { if (inverted) 0 else -1 }
        val code = text?.let { QRCodeWriter().encode(it, BarcodeFormat.QR_CODE, SIZE, SIZE) } ?: return y
        for (j in 0 until SIZE) for (i in 0 until SIZE) {
            // left + SIZE must not pass WIDTH, or modules wrap into the next row, and top + SIZE
            // past HEIGHT throws.
            if (code[i, j]) y[(top + j) * WIDTH + left + i] = if (inverted) -1 else 0
        }
        return y
    }
}

/** An android.media.Image over byte planes, as a camera fills it. */
class BufferImage(
    private val format: Int,
    private val width: Int,
    private val height: Int,
    private val planes: Array<Plane>,
) : Image() {
    override fun getFormat() = format
    override fun getWidth() = width
    override fun getHeight() = height
    override fun getTimestamp() = 0L
    override fun getTransform() = 0
    override fun getScalingMode() = 0
    override fun getPlanes() = planes
    var closed = false
    /**
     * Only records the call, so a caller can check that a frame was closed.
     */
    override fun close() { closed = true }
}

class BufferPlane(private val bytes: ByteArray, private val rowStride: Int) : Image.Plane() {
    override fun getRowStride() = rowStride
    override fun getPixelStride() = 1
    /**
     * Wraps the array afresh on each call, so every reader starts at position 0 and shares the
     * same bytes.
     */
    override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(bytes)
}
