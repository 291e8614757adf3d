/*
 * Drives MainActivity and MoreThemesActivity under Robolectric against a local HTTP server. The
 * server replays stubs/feed.json at the feed URL's port and path, with the status the test
 * chooses. The tests click views, answer dialogs, and read started intents and preferences.
 */
package com.ellaro.mandarin.duck

import android.app.Activity
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ellaro.base.DataController
import com.ellaro.base.R
import com.ellaro.base.UIController
import com.ellaro.base.adapter.ThemeAdapter
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.io.File
import java.net.InetSocketAddress
import java.net.URL
import java.time.Duration

/**
 * Runs the main-looper tasks due within the next 100 ms of simulated time.
 */
private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

private fun <T : View> Activity.view(id: Int): T = findViewById(id)!!

/** Starts [type] and waits while the feed loads on its own thread. */
private fun <T : Activity> launch(type: Class<T>, intent: Intent? = null) = Robolectric.buildActivity(type, intent).setup().get().apply {
    // Each of 300 rounds idles the looper. While the spinner shows, a round also sleeps 10 ms of
    // real time so the feed thread can post its result.
    repeat(300) {
        idle()
        if (view<View>(R.id.loading_themes).visibility == View.VISIBLE) Thread.sleep(10)
    }
}

private fun themes(activity: Activity) = (activity.view<RecyclerView>(R.id.recycler_themes).adapter as ThemeAdapter).currentList

/** README's start command */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun mainActivity() {
        // No server runs in this class, so the load goes to the configured feed URL.
        val activity = launch(MainActivity::class.java)
        themes(activity).forEach(::println)
    }
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The status the server answers with; 500 makes the fetch throw.
     */
    private var status = 200
    private lateinit var activity: MainActivity
    private val preferences get() = activity.getSharedPreferences(UIController.Application_Preferences, 0)
    private val feed = URL(RuntimeEnvironment.getApplication().getString(R.string.feed_url))

    private val server = HttpServer.create(InetSocketAddress("localhost", feed.port), 0).apply {
        createContext(feed.path) { exchange ->
            exchange.sendResponseHeaders(status, 0)
            exchange.responseBody.use { it.write(File("stubs/feed.json").readBytes()) }
        }
        start()
    }

    @Before
    fun start() {
        // Clears the launcher package a previous load left in the shared object, so a failed load
        // leaves it null.
        DataController.PACKAGENAME = null
        activity = launch(MainActivity::class.java)
    }

    @After
    fun stopFeed() = server.stop(0)

    /**
     * Both helpers idle afterwards so work posted by the click runs. tap needs a laid-out holder
     * at that position.
     */
    private fun click(id: Int) = activity.view<View>(id).performClick().also { idle() }

    private fun tap(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView.performClick().also { idle() }

    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog()

    private fun yes() = dialog().getButton(BUTTON_POSITIVE).performClick().also { idle() }

    /**
     * Pops the most recently started intent, so repeated calls read intents newest first.
     */
    private fun opened() = shadowOf(activity).nextStartedActivity

    @Test
    fun headerShowsTheOwnTheme() {
        assertEquals("Mandarin Duck", activity.view<TextView>(R.id.name).text)
        // The arguments follow the binding's details order: rating, reviews, downloads.
        assertEquals(activity.getString(R.string.details, 4.6F, 840, 12500), activity.view<TextView>(R.id.details).text)
        assertNotNull(activity.view<ImageView>(R.id.header).drawable)
    }

    @Test
    fun listsAtMostSixThemesOrTheEmptyViewAndNoLauncher() {
        // The main list holds these six in this order, while the more screen lists seven.
        assertEquals(listOf("Heron", "Frog", "Iris", "Fox", "Owl", "Bee"), themes(activity).map { it.name })
        assertEquals(View.VISIBLE, activity.view<View>(R.id.view_more).visibility)
        // After the relaunch the empty view shows, and with no launcher package the test expects
        // the we_cant_locate message on apply.
        status = 500
        start()
        assertEquals(View.VISIBLE, activity.view<View>(R.id.empty_no_themes).visibility)
        assertEquals(View.INVISIBLE, activity.view<View>(R.id.recycler_themes).visibility)
        click(R.id.btn_apply)
        assertEquals(activity.getString(R.string.we_cant_locate), shadowOf(dialog()).message)
    }

    @Test
    fun previewsOpenFullscreenAndBackClosesIt() {
        val small = activity.view<RecyclerView>(R.id.recycler_previews)
        val full = activity.view<RecyclerView>(R.id.recycler_fullscreen)
        // Tapping the fifth preview opens fullscreen at that index, and tapping there scrolls the
        // small list to it.
        tap(small, 4)
        assertEquals(4, (full.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
        tap(full, 4)
        assertEquals(4, (small.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition())
        tap(small, 1)
        // The first back closes the fullscreen layout, and only the second finishes the activity.
        activity.onBackPressed()
        assertEquals(View.GONE, activity.view<View>(R.id.screen_layout).visibility)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun themeTapOpensItsStorePage() {
        tap(activity.view(R.id.recycler_themes), 1)
        assertEquals("market://details?id=com.ellaro.frog", opened().dataString)
    }

    @Test
    fun applyStartsTheLauncherOrOffersIt() {
        // Without the launcher installed, confirming the dialog opens the launcher's store page.
        click(R.id.btn_apply)
        yes()
        assertEquals("market://details?id=com.ellaro.launcher", opened().dataString)
        // Once the launcher is installed, apply starts its activity with this app's package as the
        // extra and records THEME_APPLY_MILLIS.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.ellaro.launcher" })
        click(R.id.btn_apply)
        val intent = opened()
        assertEquals("com.ellaro.launcher/.ApplyThemeActivity", intent.component!!.flattenToShortString())
        assertEquals(activity.packageName, intent.getStringExtra("package"))
        assertTrue(preferences.contains(UIController.THEME_APPLY_MILLIS))
    }

    @Test
    fun rateAsksOnTapAndAfterAnApply() {
        // Confirming the dialog opens this app's store page and raises RATE_COUNT to 1.
        click(R.id.fab_rate)
        yes()
        assertEquals("market://details?id=" + activity.packageName, opened().dataString)
        assertEquals(1, preferences.getInt(UIController.RATE_COUNT, 0))
        val now = System.currentTimeMillis()
        // commit writes synchronously, so the relaunch reads an apply time of now, POPUP_TIME ten
        // minutes back and RATE_MILLIS twenty minutes back.
        preferences.edit().putLong(UIController.THEME_APPLY_MILLIS, now).putLong(UIController.POPUP_TIME, now - 600_000)
            .putLong(UIController.RATE_MILLIS, now - 1_200_000).commit()
        start()
        assertTrue(dialog().isShowing)
    }

    @Test
    fun menuDeletesSharesAndOpensPrivacy() {
        click(R.id.menu)
        // Runs delete, share and privacy in that order, so the reads below come back as privacy,
        // share chooser, delete.
        for (item in listOf(R.id.menu_delete, R.id.menu_share, R.id.menu_privacy))
            ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(item, 0)
        assertEquals("https://themes-privacy.example/privacy-policy/", opened().dataString)
        val text = opened().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)
        assertTrue(text!!.endsWith("details?id=" + activity.packageName))
        assertEquals(Intent.ACTION_DELETE, opened().action)
    }

    @Test
    fun viewMoreListsEveryThemeAndMayShowAnAd() {
        // View more starts MoreThemesActivity for a result with request code 112, and launching it
        // with that intent lists all seven themes.
        click(R.id.view_more)
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(112, request.requestCode)
        val more = launch(MoreThemesActivity::class.java, request.intent)
        assertEquals(7, themes(more).size)
        // Results under another request code log no ad request. Under 112, 100 results must log
        // between 25 and 75 requests, so the count is not fixed per result.
        repeat(100) { shadowOf(activity).callOnActivityResult(7, Activity.RESULT_OK, null) }
        assertEquals(0, ShadowLog.getLogsForTag("StartAppAd").size)
        repeat(100) { shadowOf(activity).callOnActivityResult(112, Activity.RESULT_OK, null) }
        assertTrue(ShadowLog.getLogsForTag("StartAppAd").size in 25..75)
    }
}
