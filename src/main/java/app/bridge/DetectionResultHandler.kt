/*
 * Post-processes the codes detected in one camera frame. It can suppress a repeat of the previous
 * values, keeps only codes inside the controller's crop area, and passes the rest to the
 * controller's result listener with orientation-corrected dimensions. FrameAnalyzer creates one
 * per frame with switchId 0, handing over the controller, the frame, the analysed FrameImage and a
 * shared bitmap holder. Every switchId 0 path either recycles the bitmap and closes the frame
 * itself, or hands both to ImageResultTask.
 */
package app.bridge

import app.model.CodeMapper
import app.model.MathUtil

import android.bluetooth.BluetoothGattCharacteristic
import android.graphics.Bitmap
import android.graphics.Rect

import barcode.DetectedCode
import camera.ImageFrame
import scan.ScanMode
import util.ListOps
import vision.FrameImage

import com.signify.hue.flutterreactiveble.ble.EstablishConnectionResult
import com.signify.hue.flutterreactiveble.ble.ReactiveBleClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import java.io.Serializable

import kotlin.jvm.internal.Ref

/**
 * 解析結果が届いた直後のコールバック。
 * 切り抜き範囲による絞り込みと、結果通知後の bitmap.recycle を含む。
 *
 * `switchId` で処理を切り替え（0 = 検出結果の処理、それ以外は ReactiveBleClient に委譲）。
 */
class DetectionResultHandler(
    val primary: Any?,
    val secondary: Any?,
    val tertiary: Any?,
    val extra: Serializable?,
    val switchId: Int,
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        // Any switchId other than 0 casts the four stored values and the argument to function,
        // connection-result, byte-array, string and characteristic types, and returns
        // ReactiveBleClient.y's result; a mismatched value throws ClassCastException.
        when (switchId) {
            0 -> {
                val controller = primary as ScanController
                val imageProxy = secondary as ImageFrame
                val frameHeight = imageProxy.height
                val frameWidth = imageProxy.width
                val inputImage = tertiary as FrameImage

                @Suppress("UNCHECKED_CAST")
                val bitmapHolder = extra as Ref.ObjectRef<Bitmap?>
                @Suppress("UNCHECKED_CAST")
                val detections = value as List<DetectedCode>

                // 重複排除: NO_DUPLICATES のときのみ、前回と同じ値の組を抑制する
                if (controller.scanMode == ScanMode.NO_DUPLICATES) {
                    // Detections without a raw value are skipped, and the rest go through
                    // ListOps.normalize before the comparison with controller.lastValues.
                    val values =
                        detections
                            .mapNotNull { it.source.rawValue() }
                            .let { ListOps.normalize(it) }
                    if (values == controller.lastValues) {
                        // 結果なしとして終了
                        bitmapHolder.element?.recycle()
                        imageProxy.close()
                        return Unit
                    }
                    // An empty value list never replaces lastValues, so a code seen, lost for one
                    // frame, then seen again stays suppressed: frames [X], [], [X] report X only
                    // once.
                    if (values.isNotEmpty()) {
                        controller.lastValues = values
                    }
                }

                // 切り抜き範囲があるときは、全ての角がその範囲に収まる検出だけを残す
                val filtered =
                    detections.mapNotNull { det ->
                        val box = controller.cropBox ?: return@mapNotNull CodeMapper.toMap(det)
                        val corners = det.corners ?: return@mapNotNull null
                        try {
                            val rotation = imageProxy.info.rotationDegrees()
                            // cropBox entries are fractions of the width and height after
                            // rotation, so the sides swap at 90 and 270 degrees. For example, a
                            // 640x480 frame at rotation 90 with box [0.25, 0.25, 0.75, 0.75] gives
                            // Rect(120, 160, 360, 480).
                            val w = if (rotation % 180 == 0) frameWidth else frameHeight
                            val h = if (rotation % 180 == 0) frameHeight else frameWidth
                            val left = MathUtil.roundToInt(box[0].toFloat() * w)
                            val top = MathUtil.roundToInt(box[1].toFloat() * h)
                            val right = MathUtil.roundToInt(box[2].toFloat() * w)
                            val bottom = MathUtil.roundToInt(box[3].toFloat() * h)
                            val roi = Rect(left, top, right, bottom)
                            // Rect.contains excludes the right and bottom edges, so a corner lying
                            // exactly on either one rejects the detection; an
                            // IllegalArgumentException below drops only this detection.
                            if (corners.all { p -> roi.contains(p.x, p.y) }) CodeMapper.toMap(det) else null
                        } catch (_: IllegalArgumentException) {
                            null
                        }
                    }

                if (filtered.isEmpty()) {
                    bitmapHolder.element?.recycle()
                    imageProxy.close()
                    return Unit
                }

                // センサーの回転に応じて幅と高さを入れ替えて通知する
                val sensorRotation = controller.camera?.sensorInfo()?.sensorRotation() ?: 0
                val upright = sensorRotation % 180 == 0
                if (!controller.includeImage) {
                    controller.resultListener.onResult(
                        filtered,
                        null,
                        if (upright) inputImage.width else inputImage.height,
                        if (upright) inputImage.height else inputImage.width
                    )
                    bitmapHolder.element?.recycle()
                    imageProxy.close()
                } else {
                    // 画像を含む結果はコルーチンで処理する
                    CoroutineScope(Dispatchers.IO).launch(
                        block = ImageResultTask(bitmapHolder, imageProxy, controller, filtered)
                    )
                }
                // With includeImage set, this returns before ImageResultTask runs; the holder and
                // the frame belong to that task and are not released here.
                return Unit
            }
            else -> return ReactiveBleClient.y(
                primary as Function3<Any?, Any?, Any?, Any?>,
                secondary as EstablishConnectionResult,
                tertiary as ByteArray,
                extra as String,
                value as BluetoothGattCharacteristic
            )
        }
    }
}
