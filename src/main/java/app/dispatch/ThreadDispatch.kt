/*
 * Each instance answers at most the one reply or sink it was built with. A reply is taken and
 * cleared before use, so whichever dispatch comes first answers it, and later ones find null and
 * do nothing.
 */
package app.dispatch

import channels.MethodReply
import app.bridge.PluginHost
import app.camera.CameraSession
import app.scan.ResultData
import events.EventSink

/**
 * Delivers a result on the thread that runs it. `kind` selects what [first] and [second] are:
 * - 23: event sink, message: an error event
 * - 25 / 26: PluginHost, codes / message: answers the pending analyze-image reply
 * - 27: CameraSession, ResultData / 28: Exception, CameraSession: answers the pending start reply
 */
class ThreadDispatch(
    val first: Any?,
    val kind: Int,
    val second: Any?,
) : Runnable {
    override fun run() {
        when (kind) {
            23 -> (first as EventSink).error("scanError", second as String, null)
            25 -> (first as PluginHost).takeReply()?.success(second as List<*>)
            26 -> (first as PluginHost).takeReply()?.error("scanError", second as String, null)
            // The preview becomes a map with textureId, width and height for the Dart side.
            27 -> (first as CameraSession).takeReply()?.success((second as ResultData).let {
                mapOf("textureId" to it.textureId, "width" to it.width, "height" to it.height)
            })
            else -> (second as CameraSession).takeReply()?.error("cameraError", (first as Exception).message, null)
        }
    }

    private fun PluginHost.takeReply(): MethodReply? = analyzeReply.also { analyzeReply = null }

    private fun CameraSession.takeReply(): MethodReply? = startReply.also { startReply = null }
}
