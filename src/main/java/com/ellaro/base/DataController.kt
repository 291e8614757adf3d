/*
 * Fetches the theme feed on a background thread and splits it into the app's own theme and all
 * others. It hands both to a Controller on the UI thread, and any exception reaches
 * Controller.error instead.
 */
package com.ellaro.base

import com.ellaro.base.model.Theme
import org.json.JSONObject
import java.net.URL
import kotlin.concurrent.thread

object DataController {
    /**
     * Both fields are set from the last successful load and left as they were when a load fails.
     */
    var PACKAGENAME: String? = null
    var COMPONENTCLASS: String? = null

    fun load(controller: Controller) {
        val activity = controller.activity
        thread {
            try {
                val feed = JSONObject(URL(activity.getString(R.string.feed_url)).readText())
                val launcher = feed.getJSONObject("launcher")
                val packageName = launcher.getString("package")
                val componentClass = launcher.getString("activity")
                val entries = feed.getJSONArray("themes")
                // Entries whose package equals this app's go to own. For example, if none of seven
                // entries match, postResult gets the placeholder Theme with null name and zero
                // counts, and all seven go to others.
                val (own, others) = (0 until entries.length()).map { entries.getJSONObject(it) }.map {
                    Theme(it.getString("name"), it.getString("package"), it.getInt("downloads"), it.getInt("reviews"),
                        it.getDouble("rating").toFloat(), it.getString("description"))
                }.partition { it.packageName == activity.packageName }
                activity.runOnUiThread {
                    // Set before postResult, so the controller already sees the new launcher
                    // values.
                    PACKAGENAME = packageName
                    COMPONENTCLASS = componentClass
                    controller.postResult(own.firstOrNull() ?: Theme(null, activity.packageName, 0, 0, 0F, ""), others)
                }
            } catch (ex: Exception) {
                activity.runOnUiThread { controller.error() }
            }
        }
    }
}
