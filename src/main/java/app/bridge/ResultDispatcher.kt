/*
 * Turns a single-value callback into main-thread work, casting the value by mode and posting it
 * with the owning session as a ThreadDispatch.
 */
package app.bridge

import android.os.Handler
import android.os.Looper
import app.camera.CameraSession
import app.dispatch.ThreadDispatch
import app.scan.ResultData

// Mode 0 forwards a result, any other mode forwards a failure.
class ResultDispatcher(
    val owner: CameraSession,
    val mode: Int,
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        // A mismatched value type throws on the calling thread before posting.
        when (mode) {
            0 -> Handler(Looper.getMainLooper())
                .post(ThreadDispatch(owner, 27, value as ResultData))

            else -> Handler(Looper.getMainLooper())
                .post(ThreadDispatch(value as Exception, 28, owner))
        }
    }
}
