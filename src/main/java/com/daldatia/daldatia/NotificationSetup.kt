/*
 * Its prepare method is empty and has no effect.
 */
package com.daldatia.daldatia

/**
 * Runs right before the notification channel is registered; nothing needs preparing.
 */
object NotificationSetup {
    fun prepare() {}
}
