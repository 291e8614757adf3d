/*
 * Binding for activity_main that looks up its views once and fills the header directly from two
 * setters. It declares no binding variables, so the ViewDataBinding hooks do nothing.
 */
package com.ellaro.base.databinding

import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.ellaro.base.R
import com.ellaro.base.model.Theme

/** As the data binding compiler would make it from activity_main. */
class ActivityMainBinding(root: View) : ViewDataBinding(null as DataBindingComponent?, root, 0) {
    /**
     * Each field is looked up in the constructor through view(), which throws if an id is missing
     * from the layout. root is already set at that point because the superclass constructor runs
     * first.
     */
    val recyclerPreviews: RecyclerView = view(R.id.recycler_previews)
    val recyclerFullscreen: RecyclerView = view(R.id.recycler_fullscreen)
    val recyclerThemes: RecyclerView = view(R.id.recycler_themes)
    val fabRate: View = view(R.id.fab_rate)
    val btnApply: View = view(R.id.btn_apply)
    val menu: View = view(R.id.menu)
    val loadingThemes: View = view(R.id.loading_themes)
    val emptyNoThemes: View = view(R.id.empty_no_themes)
    val appMore: View = view(R.id.app_more)
    val viewMore: View = view(R.id.view_more)
    val screenLayout: View = view(R.id.screen_layout)

    var theme: Theme? = null
        set(value) {
            // A null assignment returns before storing, so the previous theme and its text stay.
            // details takes rating, reviews and downloads, for example 4.6F, 840 and 12500.
            field = value ?: return
            view<TextView>(R.id.name).text = value.name
            view<TextView>(R.id.details).text = root.context.getString(R.string.details, value.rating, value.reviews, value.downloads)
        }

    var headerPath: String? = null
        set(value) {
            // A null assignment keeps the old path and image. Otherwise the asset is decoded into
            // header and its stream is closed.
            field = value ?: return
            root.context.assets.open(value).use { view<ImageView>(R.id.header).setImageBitmap(BitmapFactory.decodeStream(it)) }
        }

    private fun <T : View> view(id: Int): T = root.findViewById(id)!!

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false

    override fun setVariable(variableId: Int, value: Any?) = false

    override fun executeBindings() {}

    override fun invalidateAll() {}

    override fun hasPendingBindings() = false
}
