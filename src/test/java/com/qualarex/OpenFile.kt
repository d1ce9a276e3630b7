/*
 * Feeds a real file through the app's share-to-view path and its module calls. A .cff is parsed in
 * one call. Otherwise the cfg is parsed and SiblingDat resolves the matching .dat, and the run
 * returns without output when none is found.
 */
package com.qualarex

import android.content.Intent
import android.net.Uri
import com.qualarex.comtrade.NativeComtradeParserSpec
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The start (README): shares the file given as -Dfile with the app as Android does, then does the
 * JS side's part: calls the modules by name and prints what they resolve and the first three
 * values of each series in the bin file.
 */
@RunWith(RobolectricTestRunner::class)
class OpenFile {
    @Test
    fun open() {
        val shared = Intent(Intent.ACTION_SEND)
            .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(System.getProperty("file")).absoluteFile))
        // Taken from the rewritten intent, so the run fails if the share does not become view
        // data.
        val uri = Robolectric.buildActivity(MainActivity::class.java, shared).setup().get().intent.data!!
        val parser = nativeModule("ComtradeParser") as NativeComtradeParserSpec
        fun show(call: String, result: String?) = result.also { println("$call: $it") }
        val dat = JSONObject(if (uri.path!!.endsWith(".cff", true)) {
            JSONObject(show("parseCff", await { parser.parseCff(uri.path!!, it) })).getString("dat")
        } else {
            val cfgJson = show("parseCfg", await { parser.parseCfg(uri.path!!, it) })!!
            val siblingDat = nativeModule("SiblingDat") as SiblingDatModule
            val datPath = show("SiblingDat.resolve",
                await { siblingDat.resolve(uri.toString(), uri.lastPathSegment!!, it) }) ?: return
            show("parseDat", await { parser.parseDat(datPath, cfgJson, it) })
        })
        val values = series(dat)
        val n = dat.getInt("samples")
        // The bin file holds values.size / n series of n floats each. With 3 samples and 9 floats
        // that prints three series, and n of 0 prints none.
        for (s in 0 until if (n > 0) values.size / n else 0) {
            println("series $s: " + values.copyOfRange(s * n, s * n + minOf(n, 3)).joinToString())
        }
    }
}
