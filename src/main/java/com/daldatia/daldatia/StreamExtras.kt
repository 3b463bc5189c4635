/*
 * Uses the typed getParcelableExtra overload, which exists from API 33; it returns null when the
 * extra is absent.
 */
package com.daldatia.daldatia

import android.content.Intent
import android.net.Uri

object StreamExtras {
    /** The Intent.EXTRA_STREAM Uri, read the typed way from API 33. */
    fun getParcelableStream(intent: Intent): Uri? = intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
}
