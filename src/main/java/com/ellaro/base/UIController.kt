/*
 * Sets up and drives the main screen of a theme app: `createUI` inflates the data-bound layout,
 * wires the preview lists, the theme list and the menu, reads saved timestamps to decide whether a
 * rating prompt is due, and then starts loading. Results arrive through the `Controller` overrides
 * `postResult` and `error`, which switch which of the loading, empty and list views are visible.
 * Rating and apply actions write their timestamps to one private preferences file, and `createUI`
 * reads those values back on the next launch. `createUI` must run first, because every other
 * method uses `binding`.
 */
package com.ellaro.base

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.PopupMenu
import androidx.databinding.DataBindingUtil
import com.ellaro.base.adapter.PreviewFullAdapter
import com.ellaro.base.adapter.PreviewListAdapter
import com.ellaro.base.adapter.ThemeAdapter
import com.ellaro.base.databinding.ActivityMainBinding
import com.ellaro.base.model.Theme
import com.startapp.sdk.adsbase.StartAppAd
import kotlin.random.Random

class UIController(override val activity: Activity) : Controller {
    companion object {
        /**
         * Name of the private SharedPreferences file; the keys below are read and written only
         * inside it.
         */
        const val Application_Preferences = "pref_com.ellaro.mandarin.duck_local"
        const val THEME_APPLY_MILLIS = "apply_time_in_millis"
        const val RATE_MILLIS = "last_yes_time_in_millis"
        const val RATE_COUNT = "total_yes_count"
        const val POPUP_TIME = "last_rate_dialog_time_in_millis"
    }

    private lateinit var binding: ActivityMainBinding
    /**
     * Computed once in `createUI` and cleared by `showReviewAlert`, so at most one automatic
     * prompt appears per screen setup.
     */
    private var shouldShowRate = false

    /**
     * Placeholder bound to the layout until `postResult` replaces it with the loaded theme.
     */
    private var myTheme = Theme(null, activity.packageName, 0, 0, 0F, "")
    /**
     * Lazy because the click-listener properties are declared further down and are still null
     * during construction; the adapters are first built inside `createUI`, after every property
     * has been initialized.
     */
    private val previewAdapter by lazy { PreviewListAdapter(onPreviewClickListener) }
    private val fullPreviewAdapter by lazy { PreviewFullAdapter(onPreviewFullClickListener) }
    private val themeAdapter by lazy { ThemeAdapter(onThemeClickListener) }

    /**
     * `binding` is assigned before `load()` runs, since `load` and `invalidateViews` read it.
     */
    fun createUI() {
        //Views
        binding = DataBindingUtil.setContentView<ActivityMainBinding>(activity, R.layout.activity_main)
            .apply {
                theme = myTheme
                headerPath = "images/promo.webp"

                // The same list goes to both adapters, so a position from one list also fits the
                // other when the click listeners scroll between them.
                val previews = mutableListOf(
                    "images/scr_1.webp",
                    "images/scr_2.webp",
                    "images/scr_3.webp",
                    "images/scr_4.webp",
                    "images/scr_5.webp"
                )
                previewAdapter.submitList(previews)
                fullPreviewAdapter.submitList(previews)
                recyclerPreviews.adapter = previewAdapter
                recyclerFullscreen.adapter = fullPreviewAdapter

                recyclerThemes.setHasFixedSize(true)
                recyclerThemes.adapter = themeAdapter

                fabRate.setOnClickListener {
                    showReviewAlert()
                }
                btnApply.setOnClickListener {
                    apply()
                }
                menu.setOnClickListener { view ->
                    val menu = PopupMenu(activity, view)
                    menu.menuInflater.inflate(R.menu.main, menu.menu)
                    menu.setOnMenuItemClickListener { item ->
                        when (item.itemId) {
                            R.id.menu_delete -> {
                                // Each menu action is wrapped in an empty catch, so a failure such
                                // as no activity being able to handle the intent is ignored.
                                try {
                                    activity.startActivity(Intent(Intent.ACTION_DELETE, Uri.parse("package:" + activity.packageName)))
                                } catch (ex: Exception) {
                                }
                            }
                            R.id.menu_share -> {
                                try {
                                    val text = activity.getString(R.string.hey_i_hv_found, "https://play.google.com/store/apps/details?id=" + activity.packageName)
                                    activity.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND)
                                        .setType("text/plain")
                                        .putExtra(Intent.EXTRA_TEXT, text), activity.getString(R.string.menu_share) + "..."))
                                } catch (ex: Exception) {
                                }
                            }
                            R.id.menu_privacy -> {
                                try {
                                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://themes-privacy.example/privacy-policy/")))
                                } catch (ex: Exception) {
                                }
                            }
                        }
                        // Returning true marks every menu item click as handled.
                        true
                    }
                    menu.show()
                }
            }
        //Shared Preferences
        val preferences = activity.getSharedPreferences(Application_Preferences, Context.MODE_PRIVATE)
        val lastApply = preferences.getLong(THEME_APPLY_MILLIS, 0)
        val lastRate = preferences.getLong(RATE_MILLIS, 0)
        val lastPopup = preferences.getLong(POPUP_TIME, 0)
        val rateCount = preferences.getInt(RATE_COUNT, 0)
        // A prompt is considered only if a theme was applied after the last prompt was shown.
        if (lastApply > lastPopup) {
            // The wait grows after three ratings: with rateCount 4 it is 5*4*3600000 = 72,000,000
            // ms (20 hours); at 3 or fewer it is 900,000 ms (15 minutes). Separately, at least
            // 300,000 ms (5 minutes) must have passed since the last prompt.
            val interval = if (rateCount > 3) 5 * rateCount * 3600000L else 900000L
            shouldShowRate = (System.currentTimeMillis() - lastRate > interval) && (System.currentTimeMillis() - lastPopup > 300000L)
        }
        //Data
        load()
    }

    /**
     * Shows the spinner and then passes this controller to `DataController.load`, so `postResult`
     * or `error` can update the screen.
     */
    private fun load() {
        invalidateViews(true, false)
        DataController.load(this)
    }

    /**
     * Three states are used: (true,false) shows only the spinner, (false,false) shows only the
     * empty view, and (false,true) shows the list together with appMore and viewMore.
     */
    private fun invalidateViews(showProgress: Boolean, showList: Boolean) {
        binding.loadingThemes.visibility = if (showProgress) View.VISIBLE else View.INVISIBLE
        binding.emptyNoThemes.visibility =
            if (!showList && !showProgress) View.VISIBLE else View.INVISIBLE
        binding.recyclerThemes.visibility = if (showList) View.VISIBLE else View.INVISIBLE
        binding.appMore.visibility = if (showList && !showProgress) View.VISIBLE else View.INVISIBLE
        binding.viewMore.visibility = if (showList && !showProgress) View.VISIBLE else View.INVISIBLE
    }

    override fun error() {
        invalidateViews(false, false)
    }

    /**
     * The parameter shadows the field, so `this.` is needed to store it.
     */
    override fun postResult(myTheme: Theme, themes: List<Theme>) {
        this.myTheme = myTheme
        binding.theme = myTheme
        // Caps the list at six items; 10 themes give 6 and 2 give 2, while an empty list gives a
        // size of 0 and a call to `subList(0, 0)`.
        val size = 6.coerceAtMost(themes.size)
        themeAdapter.submitList(themes.subList(0, size))
        invalidateViews(false, true)
        // The automatic rating prompt needs at least one theme to have loaded.
        if (size > 0 && shouldShowRate)
            showReviewAlert()

    }

    //Custom Controller methods
    fun onBackPressed(): Boolean {
        // Returns true when back is used to close the fullscreen preview, so the caller can skip
        // its default back handling.
        if (binding.screenLayout.visibility == View.VISIBLE) {
            binding.screenLayout.visibility = View.GONE
            return true
        }
        return false
    }


    //click listeners

    private val onPreviewClickListener: (Int) -> Unit = { position ->
        binding.screenLayout.visibility = View.VISIBLE
        binding.recyclerFullscreen.scrollToPosition(position)
    }

    /**
     * Closes the fullscreen view and scrolls the small preview list to the image that was showing.
     */
    private val onPreviewFullClickListener: (Int) -> Unit = { position ->
        binding.screenLayout.visibility = View.GONE
        binding.recyclerPreviews.scrollToPosition(position)
    }

    private val onThemeClickListener: (Theme) -> Unit = { theme ->
        openGooglePlay(activity, theme.packageName)
    }

    private fun apply() {
        // Without a package name, the branch at the bottom shows an error instead, with different
        // wording depending on `isOnline()`.
        if (!DataController.PACKAGENAME.isNullOrBlank()) {
            val packName = DataController.PACKAGENAME!!
            if (isAppInstalled(activity, packName)) {
                try {
                    with(Intent(Intent.ACTION_VIEW)) {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        // If `COMPONENTCLASS` is null, the `!!` throws; the catch below swallows
                        // it, and no apply time is saved.
                        setClassName(packName, DataController.COMPONENTCLASS!!)
                        putExtra("package", activity.packageName)
                        activity.startActivity(this)
                    }
                    // Saved only after `startActivity` returns without throwing; this is the
                    // lastApply value that `createUI` compares with the last prompt time.
                    activity.getSharedPreferences(Application_Preferences, Context.MODE_PRIVATE)
                        .edit()
                        .putLong(THEME_APPLY_MILLIS, System.currentTimeMillis())
                        .apply()
                } catch (ex: Exception) {
                }
            } else {
                AlertDialog.Builder(activity)
                    .setTitle(R.string.not_installed_an)
                    .setMessage(R.string.oh_you_dont_seem)
                    .setPositiveButton(R.string.yes) { _, _ ->
                        openGooglePlay(activity, packName)
                    }
                    .setNegativeButton(R.string.no, null)
                    .create()
                    .show()
            }
        } else {
            if (activity.applicationContext.isOnline()) {
                AlertDialog.Builder(activity)
                    .setTitle(R.string.oops_an_error_occurred)
                    .setMessage(R.string.we_cant_locate)
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show()
            } else {
                // When offline, the Reload button runs `load()` again, which shows the spinner and
                // requests the data a second time.
                AlertDialog.Builder(activity)
                    .setTitle(R.string.oops_an_error_occurred)
                    .setMessage(R.string.we_re_unable_to)
                    .setPositiveButton(R.string.reload) { _, _ ->
                        load()
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .create()
                    .show()
            }
        }
    }

    /**
     * The flag is cleared and POPUP_TIME is written before the dialog appears, so later
     * `postResult` calls and the next `createUI` interval check treat the prompt as already shown.
     */
    private fun showReviewAlert() {
        shouldShowRate = false
        activity.getSharedPreferences(Application_Preferences, Context.MODE_PRIVATE)
            .edit()
            .putLong(POPUP_TIME, System.currentTimeMillis())
            .apply()
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.do_you_like_theme)
            .setMessage(R.string.if_you_think)
            .setPositiveButton(R.string.rate_now) { _, _ -> rateFromPopup() }
            .setNegativeButton(R.string.later, null)
            .create()
        // Shown on the UI thread because `postResult` may call this method.
        activity.runOnUiThread { dialog.show() }
    }

    /**
     * Raising RATE_COUNT lengthens the wait computed in `createUI` once the count goes above
     * three.
     */
    private fun rateFromPopup() {
        val preferences = activity.getSharedPreferences(Application_Preferences, Context.MODE_PRIVATE)
        preferences.edit()
            .putLong(RATE_MILLIS, System.currentTimeMillis())
            .putInt(RATE_COUNT, preferences.getInt(RATE_COUNT, 0) + 1)
            .apply()
        openGooglePlay(activity, activity.packageName)
    }

    fun onActivityResult(show:Boolean){
        // When `show` is true, `Random.nextBoolean()` lets the ad appear on about half of these
        // calls.
        if(show && Random.nextBoolean())
            StartAppAd.showAd(activity)
    }
}
