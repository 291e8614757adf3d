package com.ellaro.mandarin.duck

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ellaro.base.R
import com.ellaro.base.adapter.ThemeAdapter
import com.sun.net.httpserver.HttpServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.net.URL
import java.time.Duration

var feedStatus = 200

/** Serves stubs/feed.json with feedStatus at the app's feed URL (R.string.feed_url, on this machine). */
fun serveFeed(): HttpServer {
    val url = URL(RuntimeEnvironment.getApplication().getString(R.string.feed_url))
    return HttpServer.create(InetSocketAddress("localhost", url.port), 0).apply {
        createContext(url.path) { exchange ->
            exchange.sendResponseHeaders(feedStatus, 0)
            exchange.responseBody.use { it.write(File("stubs/feed.json").readBytes()) }
        }
        start()
    }
}

/** Runs the UI thread's queued work, frames included. */
fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

/** Waits while the feed loads on its own thread. */
fun <T : Activity> T.awaitThemes(): T {
    repeat(300) {
        idle()
        if (view<View>(R.id.loading_themes).visibility != View.VISIBLE) return also { idle() }
        Thread.sleep(10)
    }
    return this
}

fun <T : Activity> launch(type: Class<T>, intent: Intent? = null) = Robolectric.buildActivity(type, intent).setup().get().awaitThemes()

fun <T : View> Activity.view(id: Int): T = findViewById(id)!!

fun themes(activity: Activity) = (activity.view<RecyclerView>(R.id.recycler_themes).adapter as ThemeAdapter).currentList

/** README's start: MainActivity against the feed that README serves from stubs/; prints what it shows. */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun mainActivity() {
        val activity = launch(MainActivity::class.java)
        println(activity.view<TextView>(R.id.name).text)
        println(activity.view<TextView>(R.id.details).text)
        themes(activity).forEach(::println)
    }
}
