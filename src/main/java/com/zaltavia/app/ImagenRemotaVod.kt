package com.zaltavia.app

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Downloads the image at url off the main thread, following redirects with an 8 s connect limit
 * and a 10 s read limit. It returns the decoded Bitmap, or null on error.
 */
suspend fun imagenRemotaVod(url: String): Bitmap? =
    withContext(Dispatchers.IO) {
        try {
            val conn = URL(url).openConnection() as HttpURLConnection
            conn.connectTimeout = 8000
            conn.readTimeout = 10000
            conn.instanceFollowRedirects = true
            conn.doInput = true
            conn.connect()
            // The result is null both when decoding fails and when any exception occurs above, so
            // callers cannot tell these cases apart.
            conn.inputStream.use { stream -> BitmapFactory.decodeStream(stream) }
        } catch (e: Exception) {
            null
        }
    }
