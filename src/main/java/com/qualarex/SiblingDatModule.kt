package com.qualarex

import android.content.ContentUris
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.OpenableColumns

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * For an opened file URI, locate the sibling .dat (same basename) and return a path to a copy of
 * it in the cache directory. Tries, in order:
 *   1. plain java.io.File under the public Download locations
 *   2. the document via its tree/document URI with guessed sibling segments
 *   3. a MediaStore lookup by filename
 * The first that yields a readable copy wins. Returns null if no .dat is found.
 */
class SiblingDatModule(private val ctx: ReactApplicationContext) : ReactContextBaseJavaModule(ctx) {

    override fun getName(): String = NAME

    @ReactMethod
    fun resolve(cfgUri: String, cfgName: String, promise: Promise) {
        // The executor is a single shared thread, so lookups run off the calling thread and one at
        // a time. Two calls never write the same cache file at once.
        executor.execute {
            try {
                promise.resolve(findAndCopy(cfgUri, cfgName))
            } catch (e: Exception) {
                // Any failure resolves null instead of rejecting, so JS sees it exactly like "no
                // .dat found".
                promise.resolve(null)
            }
        }
    }

    private fun findAndCopy(cfgUri: String, cfgName: String): String? {
        val cfgFileName = displayName(cfgUri, cfgName)
        val dat = replaceExt(cfgFileName, "dat")
        // The lowercase name is tried first. For "osc.cfg" this gives {"osc.dat", "osc.DAT"}.
        val candidates = linkedSetOf(dat, replaceExt(cfgFileName, "DAT"))
        // The copy always takes the lowercase name, whichever candidate matched, and overwrites
        // any earlier copy.
        val out = File(ctx.cacheDir, candidates.first())

        // Each name is tried against all three sources before the next name is tried.
        for (name in candidates) {
            // 1) direct file under public Download folders
            for (f in downloadFiles(name)) {
                if (copyFile(f, out)) return out.absolutePath
            }
            // 2) document via tree/document URI
            for (u in guessedUris(cfgUri, cfgFileName, name)) {
                if (copyUri(u, out)) return out.absolutePath
            }
            // 3) MediaStore by filename
            val mediaUri = mediaStoreUri(name)
            if (mediaUri != null && copyUri(mediaUri, out)) return out.absolutePath
        }
        return null
    }

    private fun displayName(cfgUri: String, cfgName: String): String {
        // Drops both '/' and '\\' path prefixes, so "a/b\\osc.cfg" becomes "osc.cfg".
        var name = cfgName.substringAfterLast('/').substringAfterLast('\\')
        // The provider is queried only when the given name has no extension. If the query fails,
        // the stripped name is kept.
        if (!name.contains('.')) {
            try {
                ctx.contentResolver.query(
                    Uri.parse(cfgUri),
                    arrayOf(OpenableColumns.DISPLAY_NAME),
                    null, null, null
                )?.use { c ->
                    if (c.moveToFirst()) name = c.getString(0)?.substringAfterLast('/') ?: name
                }
            } catch (_: Exception) {}
        }
        return name
    }

    private fun downloadFiles(name: String): List<File> {
        val dirs = mutableListOf(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS))
        val root = Environment.getExternalStorageDirectory()
        if (root != null) {
            dirs.add(File(root, "Download"))
            dirs.add(File(root, "Downloads"))
        }
        return dirs.map { File(it, name) }
    }

    private fun guessedUris(cfgUri: String, cfgFileName: String, datName: String): List<Uri> {
        val list = mutableListOf(
            "content://com.android.externalstorage.documents/document/"
                + Uri.encode("primary:Download/$datName"),           // DocumentsProvider
            "content://com.android.providers.downloads.documents/document/raw%3A"
                + Uri.encode("/storage/emulated/0/Download/$datName"), // DownloadsProvider
            "content://com.android.providers.downloads.documents/document/"
                + Uri.encode("raw:/storage/emulated/0/Download/$datName")
        ).map(Uri::parse).toMutableList()
        // Plain text replace covers URIs that embed the name unencoded. Every occurrence is
        // replaced.
        if (cfgUri.contains(cfgFileName)) list.add(Uri.parse(cfgUri.replace(cfgFileName, datName)))
        val encCfg = Uri.encode(cfgFileName)
        val encDat = Uri.encode(datName)
        // Covers URIs that embed the name percent-encoded, e.g. "my osc.cfg" appears as
        // "my%20osc.cfg".
        if (cfgUri.contains(encCfg)) list.add(Uri.parse(cfgUri.replace(encCfg, encDat)))
        return list
    }

    private fun mediaStoreUri(name: String): Uri? {
        return try {
            val cr = ctx.contentResolver
            val proj = arrayOf(MediaStore.MediaColumns._ID)
            val sel = "_display_name=?"
            val args = arrayOf(name)
            // The Downloads collection exists only from API 29. The Files collection is queried on
            // every version as a fallback. The first row matching the display name wins.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                cr.query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, proj, sel, args, null)
                    ?.use { if (it.moveToFirst()) return ContentUris.withAppendedId(
                        MediaStore.Downloads.EXTERNAL_CONTENT_URI, it.getLong(0)) }
            }
            cr.query(MediaStore.Files.getContentUri("external"), proj, sel, args, null)
                ?.use { if (it.moveToFirst()) return ContentUris.withAppendedId(
                    MediaStore.Files.getContentUri("external"), it.getLong(0)) }
            null
        } catch (_: Exception) { null }
    }

    private fun copyFile(src: File, dest: File): Boolean {
        return try {
            // An unreadable or empty source counts as a miss, so the next location is tried.
            if (src.canRead() && src.length() > 0) {
                src.copyTo(dest, overwrite = true)
                dest.length() > 0
            } else false
        } catch (_: Exception) { false }
    }

    private fun copyUri(uri: Uri, dest: File): Boolean {
        return try {
            ctx.contentResolver.openInputStream(uri)?.use { input ->
                FileOutputStream(dest).use { output -> input.copyTo(output) }
            } ?: return false
            // A zero-byte copy counts as a miss, the same as a null stream.
            dest.length() > 0
        } catch (_: Exception) { false }
    }

    private fun replaceExt(name: String, ext: String): String {
        val dot = name.lastIndexOf('.')
        // Only the last dot counts: "a.b.cfg" becomes "a.b.dat", and "osc" becomes "osc.dat".
        val base = if (dot >= 0) name.substring(0, dot + 1) else "$name."
        return base + ext
    }

    companion object {
        const val NAME = "SiblingDat"
        private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    }
}
