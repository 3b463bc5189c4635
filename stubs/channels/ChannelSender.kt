// Stand-in for Flutter's MethodChannel: named method calls both ways between the app and the Dart side.
package channels

class ChannelSender(private val messenger: BinaryMessenger, val name: String) {
    /** Takes a call from the Dart side (method, arguments) and answers it through the reply. */
    var handler: ((String, Any?, MethodReply) -> Unit)? = null

    init {
        messenger.channels[name] = this
    }

    /** Hands the call to the Dart side. */
    fun invokeMethod(method: String, arguments: Any?, result: MethodReply?) {
        messenger.sent += Triple(name, method, arguments)
    }
}
