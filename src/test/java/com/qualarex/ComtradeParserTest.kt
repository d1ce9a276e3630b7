/*
 * Drives the ComtradeParser module through its promise API, as JS would. parseCfg turns cfg text
 * into JSON, parseDat uses that JSON to read ASCII and three binary layouts, and parseCff reads
 * both from one file. Every layout must decode to the one expected series, and bad input must
 * reject with code PARSE.
 */
package com.qualarex

import com.facebook.react.bridge.Promise
import com.qualarex.comtrade.NativeComtradeParserSpec
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class ComtradeParserTest {
    private val parser = nativeModule("ComtradeParser") as NativeComtradeParserSpec

    /**
     * Writes the text, then the raw bytes, so a CFF can put binary data after its text header.
     * Names are reused, so each call overwrites the last file of that name.
     */
    private fun file(name: String, text: String, bytes: ByteArray = byteArrayOf()) =
        File(RuntimeEnvironment.getApplication().filesDir, name).apply { writeBytes(text.toByteArray() + bytes) }.path

    private fun parseCfg(text: String) = await<String> { parser.parseCfg(file("r.cfg", text), it) }!!

    /**
     * One analog and one digital channel at 50 Hz. By default rates gives a single rate of 1000
     * samples/s up to sample 3, and timeMult is 2.
     */
    private fun cfg(type: String, rates: String = "1\n1000,3", rev: String = "1999") =
        "St,Rec,$rev\n2,1A,1D\n1,Ua,A,Line,kV,0.5,1,0,-32767,32767,110,0.1,P\n1,Trip,,Line,0\n" +
            "50\n$rates\n1/2/24,10:00\n1/2/24,10:00:01\n$type\n2\n"

    /**
     * 99999 is the missing value. The fourth record lies past endSample 3, so it must not show in
     * the result.
     */
    private val ascii = "1,0,10,0\n2,500,99999,1\n3,1000,-4,1\n4,1500,7,0\n"

    // Samples 10, missing, -4 at timestamps 0, 500, 1000 (timeMult 2); digital 0, 1, 1.
    private fun binary(type: String): ByteArray {
        // A record is sample number and timestamp (4 bytes each), the analog value (2 bytes for
        // BINARY, else 4) and a 16-bit digital word: 12 or 14 bytes.
        val buf = ByteBuffer.allocate(3 * (if (type == "BINARY") 12 else 14)).order(ByteOrder.LITTLE_ENDIAN)
        listOf(10f, Float.NaN, -4f).forEachIndexed { i, v ->
            buf.putInt(i + 1).putInt(i * 500)
            // The missing value is the smallest short or int in the integer layouts and NaN in
            // FLOAT32.
            when (type) {
                "BINARY" -> buf.putShort(if (v.isNaN()) Short.MIN_VALUE else v.toInt().toShort())
                "BINARY32" -> buf.putInt(if (v.isNaN()) Int.MIN_VALUE else v.toInt())
                else -> buf.putFloat(v)
            }
            // Bit 0 is the digital channel, on from the second record.
            buf.putShort(if (i > 0) 1 else 0)
        }
        return buf.array()
    }

    // The times, the analog channel's a*x+b, the digital states.
    private val expected = floatArrayOf(0f, .001f, .002f, 6f, Float.NaN, -1f, 0f, 1f, 1f)

    @Test
    fun parseCfgGivesEveryField() {
        // Both strings are compared whole, so key order and forms such as 1.0 are checked too. In
        // the second, nrates 0 is still followed by one line, 0,2, which gives rate 0 up to sample
        // 2.
        assertEquals(
            """{"analog":[{"a":0.5,"b":1.0,"circuit":"Line","id":"Ua","index":1,"max":32767.0,""" +
                """"min":-32767.0,"phase":"A","primary":110.0,"ps":"P","secondary":0.1,"skew":0.0,""" +
                """"unit":"kV"}],"device":"Rec","digital":[{"circuit":"Line","id":"Trip","index":1,""" +
                """"normal":0,"phase":""}],"fileType":"ASCII","frequency":50.0,"rates":[{"endSample":3,""" +
                """"rate":1000.0}],"revYear":1999,"start":"1/2/24,10:00","station":"St",""" +
                """"timeMult":2.0,"trigger":"1/2/24,10:00:01"}""",
            parseCfg(cfg("ASCII")))
        // 1991: no revision year, digital channels as "Dn,ch_id,y", no timeMult.
        assertEquals(
            """{"analog":[],"device":"D","digital":[{"id":"Trip","index":1,"normal":1}],"fileType":"BINARY",""" +
                """"frequency":60.0,"rates":[{"endSample":2,"rate":0.0}],"revYear":1991,"start":"1/2/91,10:00",""" +
                """"station":"O","timeMult":1.0,"trigger":"1/2/91,10:00"}""",
            parseCfg("O,D\n1,0A,1D\n1,Trip,1\n60\n0\n0,2\n1/2/91,10:00\n1/2/91,10:00\nBINARY\n"))
    }

    @Test
    fun parseDatReadsEveryFormat() {
        for (type in listOf("ASCII", "BINARY", "BINARY32", "FLOAT32")) {
            // BINARY has no rate, so its times come from the timestamps.
            val cfgJson = parseCfg(if (type == "BINARY") cfg(type, "0\n0,3") else cfg(type))
            // With rate 0 the times come from timestamp × timeMult in microseconds: 500 × 2 = 1000
            // µs, the same .001 s as the rated case.
            val dat = if (type == "ASCII") file("r.dat", ascii) else file("r.dat", "", binary(type))
            val result = JSONObject(await<String> { parser.parseDat(dat, cfgJson, it) }!!)
            assertEquals(type, 3, result.getInt("samples"))
            assertArrayEquals(type, expected, series(result), 1e-6f)
        }
    }

    @Test
    fun parseCffReadsAsciiAndBinary() {
        // From 2013 a blank ASCII value is the missing one.
        val asciiCff = "--- file type: CFG ---\n${cfg("ASCII", rev = "2013")}--- file type: INF ---\n\n" +
            "--- file type: HDR ---\nnotes\n--- file type: DAT ASCII ---\n" + ascii.replace("99999", "")
        // The ASCII CFF also carries empty INF and HDR sections that must be skipped. The binary
        // one states its byte count, 3 × 14 = 42, and appends the bytes after it.
        val data = binary("BINARY32")
        val binaryCff = "--- file type: CFG ---\n${cfg("BINARY32")}--- file type: DAT BINARY: ${data.size} ---\n"
        for (cff in listOf(file("a.cff", asciiCff), file("b.cff", binaryCff, data))) {
            val result = JSONObject(await<String> { parser.parseCff(cff, it) }!!)
            assertEquals("St", result.getJSONObject("cfg").getString("station"))
            assertArrayEquals(expected, series(result.getJSONObject("dat")), 1e-6f)
        }
    }

    @Test
    fun badFilesRejectWithParse() {
        fun rejects(says: String, call: (Promise) -> Unit) {
            val e = assertThrows(Rejected::class.java) { await<String>(call) }
            assertEquals("PARSE", e.code)
            assertTrue(e.message, e.message!!.contains(says))
        }
        val missing = File(RuntimeEnvironment.getApplication().filesDir, "none.cfg").path
        // A missing file must reject rather than throw, since a thrown exception is not Rejected
        // and fails assertThrows.
        rejects(missing) { parser.parseCfg(missing, it) }
        rejects(missing) { parser.parseCff(missing, it) }
        val malformed = file("bad.cfg", cfg("ASCII").replace("1A,1D", "1A,1X"))
        rejects("bad.cfg, строка 2") { parser.parseCfg(malformed, it) }
        val cfgJson = parseCfg(cfg("ASCII"))
        rejects("bad.dat, строка 2") { parser.parseDat(file("bad.dat", "1,0,10,0\n2,500\n"), cfgJson, it) }
    }
}
