package app.bridge

import Z5.MethodReply
import events.EventSink

/**
 * The scanner's Flutter-side handler: its [scanController]'s results and errors go out on
 * [eventSink], and it holds the pending reply of an analyze-image request.
 */
class PluginHost(val eventSink: EventSink) : ResultListener {
    val scanController = ScanController(this, StateForwarder(this, 2))

    /** Answered once, by ThreadDispatch kinds 25 (codes) and 26 (error). */
    var analyzeReply: MethodReply? = null

    override fun onResult(codes: List<Map<String, Any?>>, image: ByteArray?, width: Int, height: Int) {
        eventSink.sendEvent(mapOf(
            "name" to "barcode", "data" to codes, "image" to image, "width" to width, "height" to height,
        ))
    }
}
