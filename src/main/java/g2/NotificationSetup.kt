package g2

/**
 * Runs right before the notification channel is registered; nothing needs preparing.
 */
object NotificationSetup {
    fun prepare() {}
}
