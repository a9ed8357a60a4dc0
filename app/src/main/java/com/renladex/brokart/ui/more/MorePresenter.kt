/*
 * Runs the confirmation dialogs behind logout and language selection and reports each accepted
 * choice to its IMore callback. Logout clears stored user data before notifying the view. A
 * language choice is applied, saved as an index and then announced.
 */
package com.renladex.brokart.ui.more

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.renladex.brokart.R
import com.renladex.brokart.utils.AppPreference
import com.renladex.brokart.utils.LocalizationUtil

class MorePresenter(val context: Context?, val callback: IMore) {
    /**
     * Shared by logout and the language picker; holds the stored user data and language index.
     */
    var preference: AppPreference? = AppPreference(context)

    fun logout() {
        context!!.let {
            AlertDialog.Builder(it)
                .setTitle(it.getString(R.string.log_out))
                .setMessage(it.getString(R.string.log_out_confirmation))
                .setPositiveButton(
                    it.getString(R.string.yes)
                ) { dialog, _ ->
                    dialog.dismiss()
                    // Data is cleared before the view is notified, so it reacts to an already
                    // signed-out state.
                    clearUserData()
                    callback.logoutSuccess()
                }
                .setNegativeButton(
                    it.getString(R.string.no)
                ) { dialog, _ ->
                    dialog.dismiss()
                }
                .create()
                .show()
        }
    }

    private fun clearUserData() {
        preference?.clearUserData()
    }

    // ── Language picker ────────────────────────────────────────────
    fun showLanguagePicker() {
        // The stored index pre-checks that option, so 1 opens the dialog with the second entry
        // selected.
        val currentLangPos = preference?.getLanguage()!!
        // Stays -1 unless an option is tapped, so pressing OK without tapping matches no branch
        // and changes nothing.
        var selectedPos = -1
        context!!.let {
            AlertDialog.Builder(it)
                .setTitle(it.getString(R.string.choose_language))
                .setSingleChoiceItems(R.array.language_options, currentLangPos) { _, which ->
                    selectedPos = which
                }
                .setPositiveButton(it.getString(R.string.ok)) { dialog, _ ->
                    when (selectedPos) {
                        // Positions 0 and 1 must follow the order of language_options and the
                        // indexes setLanguage stores.
                        0 -> setLanguage("en")
                        1 -> setLanguage("ml")
                    }
                    dialog.dismiss()
                }
                .setNegativeButton(it.getString(R.string.cancel)) { dialog, _ ->
                    dialog.dismiss()
                }
                .create()
                .show()
        }
    }

    private fun setLanguage(langCode: String) {
        context!!.let {
            LocalizationUtil.applyLanguage(it, langCode)
            when (langCode) {
                "en" -> preference?.setLanguage(0)
                "ml" -> preference?.setLanguage(1)
            }
            // Called last, after the language is applied and its index saved.
            callback.languageChanged()
        }
    }
}
