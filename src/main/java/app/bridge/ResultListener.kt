/*
 * Implemented by PluginHost, which sends each call on as one event.
 */
package app.bridge

/** Receives the codes found in a frame, with the frame as JPEG bytes (or null) and its size. */
interface ResultListener {
    fun onResult(codes: List<Map<String, Any?>>, image: ByteArray?, width: Int, height: Int)
}
