package com.renladex.brokart.ui.base

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.renladex.brokart.utils.AppPreference
import com.renladex.brokart.utils.LocalizationUtil

/**
 * Starts each screen in the stored language (0 English, any other value Malayalam), as RIDemoApp
 * does for the application.
 */
open class BaseActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        val lang = if (AppPreference(newBase).getLanguage() == 0) "en" else "ml"
        super.attachBaseContext(LocalizationUtil.applyLanguage(newBase, lang))
    }
}
