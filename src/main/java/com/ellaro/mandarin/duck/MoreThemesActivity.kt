/*
 * Shows a screen whose UI MoreController builds in onCreate; MainActivity's viewMore starts it for
 * a result with request code 112.
 */
package com.ellaro.mandarin.duck

import android.app.Activity
import android.os.Bundle
import com.ellaro.base.MoreController

/**
 * View themes
 */
class MoreThemesActivity : Activity() {

    private lateinit var moreController: MoreController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        moreController = MoreController(this)
        moreController.createUI()
    }

}
