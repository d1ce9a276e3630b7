/*
 * Runs COMTRADE parsing requests from JavaScript on a background thread and settles each request's
 * promise with the string the native library returns. Each request goes to one shared executor,
 * calls an external function, and resolves with its result or rejects with code "PARSE". DAT and
 * CFF requests also pass a file path inside the app cache directory to the native side.
 */
package com.qualarex.comtrade

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule
import java.io.File
import java.util.concurrent.Executors

@ReactModule(name = ComtradeParserModule.NAME)
class ComtradeParserModule(reactContext: ReactApplicationContext) :
    NativeComtradeParserSpec(reactContext) {

    companion object {
        const val NAME = "ComtradeParser"
        /**
         * Kept in the companion object, so every module instance shares this thread; parses run
         * one at a time in the order they were submitted.
         */
        private val executor = Executors.newSingleThreadExecutor()

        init {
            // Runs when the companion object is first initialized, before any external function
            // can be called.
            System.loadLibrary("comtradeparser")
        }
    }

    override fun getName(): String = NAME

    /**
     * Recomputed on every read, but it always resolves to the same file name in the cache
     * directory for both DAT and CFF parses.
     */
    private val binPath: String
        get() = File(reactApplicationContext.cacheDir, "kiwi_osc.bin").absolutePath

    @ReactMethod
    override fun parseDat(datPath: String, cfgJson: String, promise: Promise) {
        executor.execute {
            try {
                promise.resolve(nativeParseDat(datPath, cfgJson, binPath))
            } catch (e: Exception) {
                // Used as the message only when the exception has none.
                promise.reject("PARSE", e.message ?: "Ошибка чтения файла", e)
            }
        }
    }

    @ReactMethod
    override fun parseCfg(path: String, promise: Promise) {
        executor.execute {
            try {
                promise.resolve(nativeParseCfg(path))
            } catch (e: Exception) {
                promise.reject("PARSE", e.message ?: "Ошибка чтения файла", e)
            }
        }
    }

    @ReactMethod
    override fun parseCff(path: String, promise: Promise) {
        executor.execute {
            try {
                // The whole file is read into memory on the worker thread, so a failed read is
                // rejected by the same catch block.
                promise.resolve(nativeParseCffBytes(File(path).readBytes(), binPath))
            } catch (e: Exception) {
                promise.reject("PARSE", e.message ?: "Ошибка чтения файла", e)
            }
        }
    }

    private external fun nativeParseDat(datPath: String, cfgJson: String, binPath: String): String
    private external fun nativeParseCfg(path: String): String
    private external fun nativeParseCff(path: String, binPath: String): String
    private external fun nativeParseCffBytes(data: ByteArray, binPath: String): String
}
