// Stand-in for the Flutter engine's BinaryMessenger: what passes between the app and the Dart side.
package channels

class BinaryMessenger {
    /** The calls handed to the Dart side, in order: channel name, method and arguments. */
    val sent = mutableListOf<Triple<String, String, Any?>>()

    /** The channels made on this messenger, by name, where the Dart side's calls arrive. */
    val channels = mutableMapOf<String, ChannelSender>()
}
