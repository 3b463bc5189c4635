// Stand-in for Play services' TaskExecutors: the executor that runs callbacks on the main thread.
package tasks

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

object CallbackExecutors {
    val main = Executor { Handler(Looper.getMainLooper()).post(it) }
}
