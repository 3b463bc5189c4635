// Stand-in for Flutter's MethodChannel.Result: the one answer to a call across a channel.
package channels

interface MethodReply {
    fun success(result: Any?)

    fun error(code: String, message: String?, details: Any?)
}
