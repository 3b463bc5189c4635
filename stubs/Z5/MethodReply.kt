// Stand-in for Flutter's MethodChannel.Result: the one answer to a call across a channel.
package Z5

interface MethodReply {
    fun success(result: Any?)

    fun error(code: String, message: String?, details: Any?)
}
