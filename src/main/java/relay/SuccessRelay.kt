/*
 * Whatever [fn] returns is discarded; only its side effects count.
 */
package relay

import tasks.SuccessListener

/** Kind 19 (the only kind): hands a task's result to [fn]. */
class SuccessRelay(val fn: (Any?) -> Any?, val kind: Int) : SuccessListener<Any?> {
    override fun onSuccess(result: Any?) {
        fn.invoke(result)
    }
}
