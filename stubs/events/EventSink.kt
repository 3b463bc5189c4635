// Stand-in for Flutter's EventChannel.EventSink: what goes to the Dart side, kept in order where a
// run can read it.
package events

import java.util.Collections

class EventSink {
    /** Each event sent, and each error as a map of its code, message and details. */
    val events: MutableList<Map<String, Any?>> = Collections.synchronizedList(mutableListOf())

    fun sendEvent(event: Map<String, Any?>) {
        events.add(event)
    }

    fun error(code: String, message: String?, details: Any?) {
        events.add(mapOf("code" to code, "message" to message, "details" to details))
    }
}
