/*
 * Reads JSON text from bundled app assets and adds a Gson helper that parses JSON into a generic
 * type. The asset read returns an empty string when an IOException occurs.
 */
package com.callanix.optimizer.utils

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset

object DataUtils{

    fun getJsonFromFile(context: Context, file: String): String {
        var stream: InputStream? = null
        try {
            stream = context.assets.open(file)
            // The buffer is sized by available(), then a single read fills it, and the bytes are
            // decoded as UTF-8.
            val buffer = ByteArray(stream.available())
            stream.read(buffer)
            stream.close()
            return String(buffer, Charset.forName("UTF-8"))
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                stream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // Reached only after an IOException, so callers get an empty string instead of an
        // exception.
        return ""
    }


    /**
     * The reified T lets an anonymous TypeToken capture the full generic type, such as a List of a
     * class, for Gson to use.
     */
    inline fun <reified T> Gson.fromJson(json: String) =
        this.fromJson<T>(json, object : TypeToken<T>() {}.type)
}
