// Stand-in for the StartApp ad SDK, which no registry here serves: it shows no ad and logs each request.
package com.startapp.sdk.adsbase

import android.content.Context
import android.util.Log

object StartAppAd {
    fun showAd(context: Context) {
        Log.i("StartAppAd", "ad requested by ${context.packageName}")
    }
}
