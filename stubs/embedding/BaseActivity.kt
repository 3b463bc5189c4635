// Stand-in for Flutter's FlutterActivity: while it is created, it hands its engine's messenger to a configure hook.
package embedding

import channels.BinaryMessenger
import android.app.Activity
import android.os.Bundle

open class BaseActivity : Activity() {
    /** The engine's messenger, between this activity and the Dart side. */
    val messenger = BinaryMessenger()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configureFlutterEngine(messenger)
    }

    /** Called during onCreate, where channels are made on the messenger. */
    open fun configureFlutterEngine(messenger: BinaryMessenger) {}
}
