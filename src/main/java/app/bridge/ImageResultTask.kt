/*
 * Reads only the controller's camera and listener, and releases both the bitmap it encodes and
 * [frame] once it has run, so each task owns its frame.
 */
package app.bridge

import app.model.FrameBitmaps

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper

import camera.ImageFrame

import kotlinx.coroutines.CoroutineScope

import java.io.ByteArrayOutputStream

import kotlin.jvm.internal.Ref

/**
 * For includeImage: compresses the held bitmap, or the frame's when none is held, to JPEG and
 * reports it with the codes on the main thread, then recycles the bitmap and closes the frame.
 */
class ImageResultTask(
    val bitmapHolder: Ref.ObjectRef<Bitmap?>,
    val frame: ImageFrame,
    val controller: ScanController,
    val codes: List<Map<String, Any?>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val bitmap = bitmapHolder.element ?: FrameBitmaps.toBitmap(frame)
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        // Swapped for the camera sensor's rotation, as the result without an image reports it.
        val upright = (controller.camera?.sensorInfo()?.sensorRotation() ?: 0) % 180 == 0
        // Example: a 640x480 bitmap with sensor rotation 90 gives 90 % 180 = 90, so the size is
        // reported as 480 by 640.
        val width = if (upright) bitmap.width else bitmap.height
        val height = if (upright) bitmap.height else bitmap.width
        Handler(Looper.getMainLooper()).post {
            controller.resultListener.onResult(codes, stream.toByteArray(), width, height)
        }
        // The posted callback reads only the stream and the sizes taken above, so recycling here
        // does not race it.
        bitmap.recycle()
        frame.close()
    }
}
