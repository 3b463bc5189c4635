/*
 * Helpers for the foreground recording notification, all using the channel id "recording".
 * createChannel builds the channel object for registering, and builder makes notifications that go
 * to it.
 */
package com.daldatia.daldatia

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build

/**
 * The recording notification's channel, and starting its service in the foreground.
 */
object NotificationHelper {
    const val CHANNEL_ID = "recording"

    /** The service must call startForeground soon after this start. */
    fun startServiceCompat(context: Context, intent: Intent) {
        context.startForegroundService(intent)
    }

    /**
     * IMPORTANCE_LOW shows the notification without sound.
     */
    fun createChannel() = NotificationChannel(CHANNEL_ID, "Optagelse", NotificationManager.IMPORTANCE_LOW)

    /** Below API 26 there are no channels. */
    @Suppress("DEPRECATION")
    fun builder(context: Context) =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Notification.Builder(context, CHANNEL_ID) else Notification.Builder(context)
}
