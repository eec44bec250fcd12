/*
 * Fetches an app's version string over HTTP. fetchVersion builds one of two query URLs from the
 * package name, reads the whole response body as text and passes it to extractVersion, which
 * parses it as JSON and reads its version field. Any failure on the way is logged and gives null.
 * isNetworkAvailable is a separate check that callers may run before fetching.
 */
package app.version

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

class VersionLoader(private val context: Context) {

    /**
     * org.json accepts single-quoted strings, so removing the u prefix is enough; every u' in the
     * body is rewritten, including inside values. Malformed text or a missing version key throws
     * JSONException, which fetchVersion catches.
     */
    private fun extractVersion(response: String) : String {
        log("extractVersion $response")
        // turn u'...' literals into plain quoted strings before parsing
        val json = JSONObject(response.replace("u'", "'"))
        return json.getString("version")
    }

    private fun log(msg: String) {
        Log.i("GooglePlayLoader", msg)
    }

    /**
     * Returns false when there is no active network (activeNetworkInfo is null) or the active one
     * is not connected.
     */
    @SuppressLint("MissingPermission")
    fun isNetworkAvailable(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = connectivityManager.activeNetworkInfo
        val connected = info != null && info.isConnected
        log("isNetworkAvailable $connected")
        return connected
    }

    /**
     * debug selects the gpd path instead of gp; packageName goes into the id parameter without
     * encoding.
     */
    fun fetchVersion(packageName: String, debug: Boolean) : String? {
        var urlConnection : HttpURLConnection? = null
        try {
            val url = when (debug) {
                true -> URL("https://version.example/gpd?id=$packageName")
                false -> URL("https://version.example/gp?id=$packageName")
            }
            urlConnection = url.openConnection() as HttpURLConnection
            val responseReader = InputStreamReader(urlConnection.inputStream)
            // Reads one char ahead so the loop ends on the -1 end-of-stream value; the reader
            // decodes with the platform default charset.
            var read : Int = responseReader.read()
            var content = ""
            while (read != -1) {
                val next = responseReader.read()
                content += read.toChar()
                read = next
            }
            return this.extractVersion(content)
        } catch (e1: Exception) {
            e1.printStackTrace()
            val msg = e1.toString()
            log(msg)
        } finally {
            // Also runs after the return inside try, so the connection is released on success and
            // on failure.
            urlConnection?.disconnect()
        }
        return null
    }
}
