/*
 * Hosts a screen built by UIController in onCreate and forwards back presses and activity results
 * to it; viewMore opens MoreThemesActivity for a result.
 */
package com.ellaro.mandarin.duck

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.ellaro.base.UIController

class MainActivity : Activity() {
    lateinit var uiController: UIController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uiController = UIController(this)
        uiController.createUI()
    }

    override fun onBackPressed() {
        // True means the controller handled the press, so the default handling is skipped.
        if (uiController.onBackPressed()) return
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes true only for results of the viewMore launch, which uses request code 112.
        uiController.onActivityResult(requestCode == 112)
    }

    fun viewMore(v: View) =
            startActivityForResult(Intent(this, MoreThemesActivity::class.java), 112)

}
