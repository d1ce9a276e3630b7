/*
 * Helpers that play the JS side in the tests. nativeModule looks up a module on the application's
 * React host, await blocks on a promise callback, and series reads back the float32 bin file.
 */
package com.qualarex

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

// What the JS side does: it gets a module from the app's ReactHost by name and awaits its promise.

class Rejected(val code: String, message: String?) : Exception(message)

/**
 * Fails at once when no package knows the name.
 */
fun nativeModule(name: String): NativeModule =
    (RuntimeEnvironment.getApplication() as MainApplication).reactHost.getNativeModule(name)!!

@Suppress("UNCHECKED_CAST")
fun <T> await(call: (Promise) -> Unit): T? {
    val result = CompletableFuture<Any?>()
    call(object : Promise {
        override fun resolve(value: Any?) {
            result.complete(value)
        }

        override fun reject(code: String, message: String?, throwable: Throwable?) {
            result.completeExceptionally(Rejected(code, message))
        }
    })
    try {
        // A module that never answers fails after 10 seconds with a TimeoutException.
        return result.get(10, TimeUnit.SECONDS) as T?
    } catch (e: ExecutionException) {
        // Unwraps the failure so callers catch the Rejected itself, with its code.
        throw e.cause!!
    }
}

/** The float32 series that parseDat wrote to the bin file named in its result. */
fun series(dat: JSONObject): FloatArray {
    // Read little-endian, as parseDat writes the file. The series lie back to back, with one float
    // per sample in each.
    val floats = ByteBuffer.wrap(File(dat.getString("binPath")).readBytes())
        .order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer()
    return FloatArray(floats.remaining()).also { floats.get(it) }
}
