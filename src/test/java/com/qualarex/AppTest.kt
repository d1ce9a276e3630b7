/*
 * Robolectric tests of the app's wiring, each launching MainActivity so that MainApplication
 * builds the React host. They check that the main component starts with both native modules found
 * by name, that a shared file reaches the activity as a view intent at launch or later, and that
 * SiblingDat finds the .dat that goes with an opened file.
 */
package com.qualarex

import android.content.Intent
import android.net.Uri
import android.os.Environment
import com.qualarex.comtrade.ComtradeParserModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun appStartsMainComponentWithBothModules() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = (activity.application as MainApplication).reactHost
        assertEquals("qualaRex", host.mainComponentName)
        assertTrue(host.getNativeModule("ComtradeParser") is ComtradeParserModule)
        assertTrue(host.getNativeModule("SiblingDat") is SiblingDatModule)
    }

    @Test
    fun sharedFileArrivesAsView() {
        fun send(uri: Uri) = Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri)
        // MainActivity must turn a share into ACTION_VIEW, with the stream as data and read access
        // granted to it.
        fun assertView(uri: Uri, intent: Intent) {
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(uri, intent.data)
            assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        }
        val first = Uri.parse("content://files/a.cfg")
        val second = Uri.parse("content://files/b.cff")
        val controller = Robolectric.buildActivity(MainActivity::class.java, send(first)).setup()
        assertView(first, controller.get().intent)
        // A second share comes through newIntent, and the activity's intent shows it only if
        // onNewIntent replaces the current intent.
        controller.newIntent(send(second))
        assertView(second, controller.get().intent)

        // A text-only share has no stream, so it stays ACTION_SEND with no data.
        controller.newIntent(Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "text"))
        assertEquals(Intent.ACTION_SEND, controller.get().intent.action)
        assertNull(controller.get().intent.data)
    }

    @Test
    fun siblingDatCopiesTheDatBesideTheOpenedFile() {
        val siblingDat = nativeModule("SiblingDat") as SiblingDatModule
        fun resolve(uri: String, name: String) =
            await<String> { siblingDat.resolve(uri, name, it) }?.let { File(it).readText() }

        // For a content URI the .dat is taken from the public Download folder by the opened name
        // with its extension swapped: dl.cfg finds dl.dat.
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        downloads.mkdirs()
        File(downloads, "dl.dat").writeText("from Download")
        assertEquals("from Download", resolve("content://provider/document/42", "dl.cfg"))

        // For a file URI the .dat is sought beside the opened file. UP.cfg finds UP.DAT, so the
        // extension is matched without regard to case, and a missing .dat resolves null.
        val dir = File(RuntimeEnvironment.getApplication().filesDir, "opened").apply { mkdirs() }
        File(dir, "rec.dat").writeText("beside")
        File(dir, "UP.DAT").writeText("upper case")
        assertEquals("beside", resolve(Uri.fromFile(File(dir, "rec.cfg")).toString(), "rec.cfg"))
        assertEquals("upper case", resolve(Uri.fromFile(File(dir, "UP.cfg")).toString(), "UP.cfg"))
        assertNull(resolve(Uri.fromFile(File(dir, "none.cfg")).toString(), "none.cfg"))
    }
}
