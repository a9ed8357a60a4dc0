package com.renladex.brokart.utils

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object LocalizationUtil {

    /**
     * Returns a context whose configuration uses langCode ("en" or "ml"), which also becomes the
     * default locale.
     */
    fun applyLanguage(context: Context, langCode: String): Context {
        val locale = Locale(langCode)
        Locale.setDefault(locale)
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration)
    }
}
