package com.ellaro.mandarin.duck

import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ellaro.base.DataController
import com.ellaro.base.R
import com.ellaro.base.UIController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val server = serveFeed()
    private lateinit var activity: MainActivity
    private val preferences get() = activity.getSharedPreferences(UIController.Application_Preferences, 0)

    @Before
    fun start() {
        DataController.PACKAGENAME = null
        activity = launch(MainActivity::class.java)
    }

    @After
    fun stopFeed() {
        server.stop(0)
        feedStatus = 200
    }

    private fun click(id: Int) = activity.view<View>(id).performClick().also { idle() }

    private fun tap(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    private fun dialogYes() = ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick().also { idle() }

    private fun opened(activity: Activity = this.activity) = shadowOf(activity).nextStartedActivity

    private fun store(pckag: String) = "market://details?id=$pckag"

    @Test
    fun headerShowsTheOwnTheme() {
        assertEquals("Mandarin Duck", activity.view<TextView>(R.id.name).text)
        assertEquals(activity.getString(R.string.details, 4.6F, 840, 12500), activity.view<TextView>(R.id.details).text)
    }

    @Test
    fun listsAtMostSixThemesOrTheEmptyView() {
        assertEquals(listOf("Heron", "Frog", "Iris", "Fox", "Owl", "Bee"), themes(activity).map { it.name })
        assertEquals(View.VISIBLE, activity.view<View>(R.id.view_more).visibility)
        feedStatus = 500
        start()
        assertEquals(View.VISIBLE, activity.view<View>(R.id.empty_no_themes).visibility)
        assertEquals(View.INVISIBLE, activity.view<View>(R.id.recycler_themes).visibility)
    }

    @Test
    fun previewsOpenFullscreenAndBackClosesIt() {
        val small = activity.view<RecyclerView>(R.id.recycler_previews)
        val full = activity.view<RecyclerView>(R.id.recycler_fullscreen)
        tap(small, 4)
        idle()
        assertEquals(4, (full.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
        tap(full, 4)
        idle()
        assertEquals(4, (small.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition())
        tap(small, 1)
        activity.onBackPressed()
        assertEquals(View.GONE, activity.view<View>(R.id.screen_layout).visibility)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun themeTapOpensItsStorePage() {
        tap(activity.view(R.id.recycler_themes), 1)
        assertEquals(store("com.ellaro.frog"), opened().dataString)
    }

    @Test
    fun applyStartsTheLauncherOrOffersIt() {
        click(R.id.btn_apply)
        dialogYes()
        assertEquals(store("com.ellaro.launcher"), opened().dataString)
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.ellaro.launcher" })
        click(R.id.btn_apply)
        val intent = opened()
        assertEquals(ComponentName("com.ellaro.launcher", "com.ellaro.launcher.ApplyThemeActivity"), intent.component)
        assertEquals(activity.packageName, intent.getStringExtra("package"))
        assertTrue(preferences.getLong(UIController.THEME_APPLY_MILLIS, 0) > 0)
    }

    @Test
    fun applyWithNoLauncherKnownShowsAnError() {
        feedStatus = 500
        start()
        click(R.id.btn_apply)
        assertEquals(activity.getString(R.string.we_cant_locate), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        feedStatus = 200
        click(R.id.btn_apply)
        dialogYes()
        assertEquals(6, themes(activity.awaitThemes()).size)
    }

    @Test
    fun rateNowCountsAndOpensTheStorePage() {
        click(R.id.fab_rate)
        dialogYes()
        assertEquals(1, preferences.getInt(UIController.RATE_COUNT, 0))
        assertEquals(store(activity.packageName), opened().dataString)
    }

    @Test
    fun ratePromptComesOnceTheWaitsHavePassed() {
        for ((minutesSinceRate, shown) in listOf(10L to false, 20L to true)) {
            val now = System.currentTimeMillis()
            preferences.edit().putLong(UIController.THEME_APPLY_MILLIS, now).putLong(UIController.POPUP_TIME, now - 600_000)
                .putLong(UIController.RATE_MILLIS, now - minutesSinceRate * 60_000).commit()
            ShadowAlertDialog.reset()
            start()
            assertEquals(shown, ShadowAlertDialog.getLatestAlertDialog() != null)
        }
    }

    @Test
    fun menuDeletesSharesAndOpensPrivacy() {
        click(R.id.menu)
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        for (item in listOf(R.id.menu_delete, R.id.menu_share, R.id.menu_privacy)) menu.performIdentifierAction(item, 0)
        val (privacy, share, delete) = List(3) { opened() }
        assertEquals(Intent.ACTION_DELETE, delete.action)
        val text = share.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)
        assertTrue(text!!.endsWith("details?id=" + activity.packageName))
        assertEquals("https://themes-privacy.example/privacy-policy/", privacy.dataString)
    }

    @Test
    fun viewMoreListsEveryThemeAndMayShowAnAd() {
        click(R.id.view_more)
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(112, request.requestCode)
        val more = launch(MoreThemesActivity::class.java, request.intent)
        assertEquals(7, themes(more).size)
        tap(more.view(R.id.recycler_themes), 0)
        assertEquals(store("com.ellaro.heron"), opened(more).dataString)
        repeat(100) { shadowOf(activity).callOnActivityResult(7, Activity.RESULT_OK, null) }
        assertEquals(0, ShadowLog.getLogsForTag("StartAppAd").size)
        repeat(100) { shadowOf(activity).callOnActivityResult(112, Activity.RESULT_OK, null) }
        assertTrue(ShadowLog.getLogsForTag("StartAppAd").size in 25..75)
    }
}
