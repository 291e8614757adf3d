/*
 * Receives the outcome of DataController.load on the UI thread.
 */
package com.ellaro.base

import android.app.Activity
import com.ellaro.base.model.Theme

interface Controller {
    val activity: Activity

    fun error()

    fun postResult(myTheme: Theme, themes: List<Theme>)
}
