/*
 * Opens an HTTP connection to url on the IO dispatcher, follows redirects, and decodes the
 * response body into a Bitmap. It returns null on any failure.
 */
package com.zaltavia.app

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun imagenRemotaCanal(url: String): Bitmap? =
    withContext(Dispatchers.IO) {
        try {
            val conn = URL(url).openConnection() as HttpURLConnection
            // The timeouts are in milliseconds: 8 s to connect and 10 s between reads.
            conn.connectTimeout = 8000
            conn.readTimeout = 10000
            conn.instanceFollowRedirects = true
            conn.doInput = true
            conn.connect()
            // decodeStream returns null when the bytes are not a decodable image, and use closes
            // the stream either way.
            conn.inputStream.use { stream -> BitmapFactory.decodeStream(stream) }
        } catch (e: Exception) {
            null
        }
    }
