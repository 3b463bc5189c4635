/*
 * Clearing [throttled] is all it does, on whichever thread runs it.
 */
package relay

import app.bridge.ScanController

/** Kind 15 (the only kind): ends [owner]'s throttle, so its next frame is analysed. */
class RunnableRelay(val owner: ScanController, val kind: Int) : Runnable {
    override fun run() {
        owner.throttled = false
    }
}
