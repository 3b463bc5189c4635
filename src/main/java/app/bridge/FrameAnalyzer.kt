/*
 * Turns each camera frame into a FrameImage for the owner's scanner and wires the scan task's
 * outcome back to the owner. In NORMAL mode it throttles: a frame is analysed only while
 * owner.throttled is false, the flag is then set, and a RunnableRelay for the owner is posted to
 * the main looper after timeoutMillis. Input comes either from a filtered bitmap, when
 * owner.bitmapInput is set, or straight from the media image. Results go to a
 * DetectionResultHandler on the main executor, and failures go through onFailure to
 * owner.errorCallback.
 */
package app.bridge

import app.model.BitmapFilter
import app.model.FrameBitmaps

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.os.Handler
import android.os.Looper
import android.os.SystemClock

import camera.FrameConsumer
import camera.ImageFrame
import checks.Checks
import relay.RunnableRelay
import relay.SuccessRelay
import scan.ScanMode
import tasks.CallbackExecutors
import tasks.FailureListener
import vision.FrameImage

import java.nio.Buffer

import kotlin.jvm.internal.Ref

/**
 * [FailureListener] / [FrameConsumer] インターフェースを ScanController 用に実装するヘルパ。
 */
class FrameAnalyzer(val owner: ScanController) : FailureListener, FrameConsumer {
    override fun analyze(imageProxy: ImageFrame) {
        val info = imageProxy.info
        val mediaImage = imageProxy.source.image() ?: return
        // A NORMAL-mode frame that arrives while throttled is closed and dropped without analysis;
        // other modes analyse every frame.
        if (owner.scanMode == ScanMode.NORMAL && owner.throttled) {
            imageProxy.close()
            return
        }
        if (owner.scanMode == ScanMode.NORMAL) {
            owner.throttled = true
        }

        // Shared by reference with DetectionResultHandler and the failure listener, so both
        // release the same bitmap. For media-image input it stays null and their ?.recycle() calls
        // do nothing.
        val bitmapHolder = Ref.ObjectRef<Bitmap?>()
        // 入力方式ごとに解析用の画像を生成する
        var normalizedImage: FrameImage

        if (owner.bitmapInput) {
            val frameBitmap = FrameBitmaps.toBitmap(imageProxy)
            bitmapHolder.element = BitmapFilter.apply(frameBitmap)
            // Only the filtered bitmap kept in bitmapHolder is passed on for the result handler
            // to recycle.
            frameBitmap.recycle()
            val bitmap = bitmapHolder.element as Bitmap
            val rotationDegrees = info.rotationDegrees()
            val startTime = SystemClock.elapsedRealtime()
            // Bitmap input keeps its pixels unrotated; rotationDegrees travels with the FrameImage
            // instead.
            normalizedImage = FrameImage(bitmap, rotationDegrees)
            FrameImage.recordInput(
                -1,
                1,
                startTime,
                bitmap.height,
                bitmap.width,
                bitmap.allocationByteCount,
                rotationDegrees
            )
        } else {
            val rotationDegrees = info.rotationDegrees()
            val startTime = SystemClock.elapsedRealtime()
            // Only JPEG and YUV_420_888 pass; any other format throws IllegalArgumentException.
            FrameImage.checkRotation(rotationDegrees)
            Checks.requireArgument(
                "Only JPEG and YUV_420_888 are supported now",
                mediaImage.format == ImageFormat.JPEG || mediaImage.format == ImageFormat.YUV_420_888
            )
            val planes = mediaImage.planes
            val byteCount: Int
            if (mediaImage.format == ImageFormat.JPEG) {
                byteCount = mediaImage.planes[0].buffer.limit()
                Checks.requireArgument("Only JPEG is supported now", mediaImage.format == ImageFormat.JPEG)
                val planesArr = mediaImage.planes
                if (planesArr == null || planesArr.size != 1) {
                    throw IllegalArgumentException("Unexpected image format, JPEG should have exactly 1 image plane")
                }
                val jpegBuffer = planesArr[0].buffer
                (jpegBuffer as Buffer).rewind()
                val jpegBytes = ByteArray(jpegBuffer.remaining())
                jpegBuffer.get(jpegBytes)
                val jpegBitmap = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.size)
                val jpegHeight = jpegBitmap.height
                val jpegWidth = jpegBitmap.width
                // JPEG pixels are rotated here, which is why the FrameImage gets rotation 0. For
                // example, a 640x480 JPEG at 90 degrees becomes 480x640.
                val finalBitmap =
                    if (rotationDegrees == 0) {
                        Bitmap.createBitmap(jpegBitmap, 0, 0, jpegWidth, jpegHeight)
                    } else {
                        val matrix = Matrix()
                        matrix.postRotate(rotationDegrees.toFloat())
                        Bitmap.createBitmap(jpegBitmap, 0, 0, jpegWidth, jpegHeight, matrix, true)
                    }
                normalizedImage = FrameImage(finalBitmap, 0)
            } else {
                for (plane in planes) {
                    plane.buffer?.let { (it as Buffer).rewind() }
                }
                val imageWidth = mediaImage.width
                val imageHeight = mediaImage.height
                normalizedImage = FrameImage(mediaImage, imageWidth, imageHeight, rotationDegrees)
                // YUV_420_888 holds a full-size Y plane and two quarter-size chroma planes, so the
                // total is taken as 1.5 times the Y plane: a Y limit of 307200 gives 460800.
                val yLimit = mediaImage.planes[0].buffer.limit()
                byteCount = yLimit * 3 / 2
            }
            // Recorded with the media image's own format and its size before any JPEG rotation.
            FrameImage.recordInput(
                mediaImage.format,
                5,
                startTime,
                mediaImage.height,
                mediaImage.width,
                byteCount,
                rotationDegrees
            )
        }

        val scanner = owner.scanner
        if (scanner != null) {
            val task = scanner.process(normalizedImage)
            // Results reach DetectionResultHandler on the main executor; failures go to a new
            // FrameAnalyzer whose onFailure reports to errorCallback, then the bitmap is recycled
            // and the frame closed.
            val resultHandler = DetectionResultHandler(owner, imageProxy, normalizedImage, bitmapHolder, 0)
            val successListener = SuccessRelay(resultHandler, 19)
            task.addOnSuccessListener(CallbackExecutors.main, successListener)
            // A fresh FrameAnalyzer serves here only through its onFailure.
            task.addOnFailureListener(FrameAnalyzer(owner))
            task.addOnFailureListener { bitmapHolder.element?.recycle(); imageProxy.close() }
        }

        // Posted for each NORMAL frame that passed the throttle check, whether or not a scanner
        // exists.
        if (owner.scanMode == ScanMode.NORMAL) {
            Handler(Looper.getMainLooper()).postDelayed(
                RunnableRelay(owner, 15),
                owner.timeoutMillis
            )
        }
    }

    override fun onFailure(e: Exception) {
        owner.errorCallback.invoke(e.localizedMessage ?: e.toString())
    }
}
