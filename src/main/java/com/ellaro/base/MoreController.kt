/*
 * Shows every non-own feed theme in a list. createUI sets the layout, attaches the adapter and
 * starts the load. Either callback hides the spinner and reveals the list or the empty view, and
 * tapping a row opens that theme's store page.
 */
package com.ellaro.base

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ellaro.base.adapter.ThemeAdapter
import com.ellaro.base.model.Theme

class MoreController(override val activity: Activity) : Controller {
    private val themeAdapter = ThemeAdapter { theme -> openGooglePlay(activity, theme.packageName) }

    fun createUI() {
        activity.setContentView(R.layout.themes_list)
        activity.findViewById<RecyclerView>(R.id.recycler_themes)!!.adapter = themeAdapter
        DataController.load(this)
    }

    override fun error() = show(R.id.empty_no_themes)

    override fun postResult(myTheme: Theme, themes: List<Theme>) {
        themeAdapter.submitList(themes)
        show(R.id.recycler_themes)
    }

    private fun show(id: Int) {
        activity.findViewById<View>(R.id.loading_themes)!!.visibility = View.INVISIBLE
        activity.findViewById<View>(id)!!.visibility = View.VISIBLE
    }
}
