/*
 * isAppInstalled treats NameNotFoundException as not installed. openGooglePlay tries the market:
 * scheme and falls back to the store web page when no app handles it. isOnline is false when there
 * is no active network.
 */
package com.ellaro.base

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri

fun isAppInstalled(context: Context, packageName: String) = try {
    context.packageManager.getPackageInfo(packageName, 0)
    true
} catch (ex: PackageManager.NameNotFoundException) {
    false
}

fun openGooglePlay(context: Context, packageName: String) = try {
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
} catch (ex: ActivityNotFoundException) {
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
}

fun Context.isOnline() =
    (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
