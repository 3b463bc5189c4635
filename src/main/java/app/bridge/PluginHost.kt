/*
 * Routes the Dart side's "start" and "analyzeImage" calls from the channel to [scanController],
 * which it owns along with the camera provider and the event sink. Starting copies options into
 * the controller, binds a camera and answers through a one-shot [CameraSession]. Analysing decodes
 * a file and runs the controller's scanner on it, answering through [analyzeReply]. Results that
 * reach the controller's listener, which is this host, become "barcode" events.
 */
package app.bridge

import channels.BinaryMessenger
import channels.ChannelSender
import channels.MethodReply
import android.graphics.BitmapFactory
import app.camera.CameraSession
import app.scan.ResultData
import camera.CameraProvider
import events.EventSink
import relay.SuccessRelay
import scan.ScanMode
import tasks.CallbackExecutors
import vision.FrameImage

/**
 * The scanner's Flutter plugin, made on the engine's messenger: the Dart side starts the camera and
 * analyzes image files through its channel. Its [scanController]'s results and errors go out on
 * [eventSink], and it holds the pending reply of an analyze-image request.
 */
class PluginHost(messenger: BinaryMessenger) : ResultListener {
    val channelName = "daldatia/scanner"
    val eventSink = EventSink()
    val scanController = ScanController(this, StateForwarder(this, 2))
    private val cameraProvider = CameraProvider()

    /** Answered once, by ThreadDispatch kinds 25 (codes) and 26 (error). */
    var analyzeReply: MethodReply? = null

    init {
        // Arguments are cast to what each method needs: a map for start and a path string for
        // analyzeImage. Any other method name is answered with an "unimplemented" error carrying
        // that name.
        ChannelSender(messenger, channelName).handler = { method, arguments, reply ->
            when (method) {
                "start" -> start(arguments as Map<*, *>, reply)
                "analyzeImage" -> analyzeImage(arguments as String, reply)
                else -> reply.error("unimplemented", method, null)
            }
        }
    }

    override fun onResult(codes: List<Map<String, Any?>>, image: ByteArray?, width: Int, height: Int) {
        eventSink.sendEvent(mapOf(
            "name" to "barcode", "data" to codes, "image" to image, "width" to width, "height" to height,
        ))
    }

    /**
     * Sets the options on the scanner (scan mode and timeout only where given), binds the camera
     * facing "facing" to its analyzer, forwards the camera's torch and zoom states and answers with
     * the preview.
     */
    private fun start(options: Map<*, *>, reply: MethodReply) {
        with(scanController) {
            (options["scanMode"] as String?)?.let { scanMode = ScanMode.valueOf(it) }
            (options["timeout"] as Number?)?.let { timeoutMillis = it.toLong() }
            // Only a true Boolean turns these on; a missing value or any other type leaves them
            // false.
            includeImage = options["returnImage"] == true
            bitmapInput = options["invertImage"] == true
            cropBox = (options["scanWindow"] as List<*>?)?.map { (it as Number).toDouble() }
        }
        val session = CameraSession(reply)
        try {
            // Any "facing" other than "front", including none, passes false.
            val (camera, preview) = cameraProvider.bind(options["facing"] == "front", scanController.analyzer)
            // Stored so that image results can read the sensor rotation.
            scanController.camera = camera
            camera.torchState.observe(ValueMapper(StateForwarder(this, 3), 0))
            camera.zoomState.observe(ValueMapper(StateForwarder(this, 4), 1))
            ResultDispatcher(session, 0)(ResultData(preview.textureId, preview.width, preview.height))
        } catch (e: Exception) {
            // A failure in binding or observing answers the start reply with the error instead of
            // the preview.
            ResultDispatcher(session, 1)(e)
        }
    }

    /** Holds the reply and detects the codes in the image file at [path]; a file that isn't an image fails. */
    private fun analyzeImage(path: String, reply: MethodReply) {
        // Held before decoding, so it is already in place whichever way this request ends.
        analyzeReply = reply
        val failure = CallbackAdapter(StateForwarder(this, 0), 0)
        val bitmap = BitmapFactory.decodeFile(path)
        if (bitmap == null) {
            failure.onFailure(IllegalArgumentException("Not an image: $path"))
            return
        }
        scanController.scanner!!.process(FrameImage(bitmap, 0))
            .addOnSuccessListener(CallbackExecutors.main, SuccessRelay(ValueMapper(StateForwarder(this, 1), 2), 19))
            .addOnFailureListener(failure)
    }
}
