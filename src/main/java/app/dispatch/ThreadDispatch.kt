package app.dispatch

import channels.MethodReply
import app.bridge.PluginHost
import app.camera.CameraSession
import app.scan.ResultData
import events.EventSink

/**
 * Delivers a result on the thread that runs it. `kind` selects what [a] and [b] are:
 * - 23: event sink, message: an error event
 * - 25 / 26: PluginHost, codes / message: answers the pending analyze-image reply
 * - 27: CameraSession, ResultData / 28: Exception, CameraSession: answers the pending start reply
 */
class ThreadDispatch(
    val a: Any?,
    val kind: Int,
    val b: Any?,
) : Runnable {
    override fun run() {
        when (kind) {
            23 -> (a as EventSink).error("scanError", b as String, null)
            25 -> (a as PluginHost).takeReply()?.success(b as List<*>)
            26 -> (a as PluginHost).takeReply()?.error("scanError", b as String, null)
            27 -> (a as CameraSession).takeReply()?.success((b as ResultData).let {
                mapOf("textureId" to it.textureId, "width" to it.width, "height" to it.height)
            })
            else -> (b as CameraSession).takeReply()?.error("cameraError", (a as Exception).message, null)
        }
    }

    private fun PluginHost.takeReply(): MethodReply? = analyzeReply.also { analyzeReply = null }

    private fun CameraSession.takeReply(): MethodReply? = startReply.also { startReply = null }
}
