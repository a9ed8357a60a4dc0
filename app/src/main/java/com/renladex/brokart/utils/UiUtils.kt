/*
 * Small UI helpers: a short toast, an alert dialog showing the launcher icon, and ProgressBar show
 * and hide done through visibility.
 */
package com.renladex.brokart.utils

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.renladex.brokart.R

fun Context.toast(message: String?) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

fun Context.showDialog(
    message: String?, title: String?,
    isPositiveButton: Boolean, isNegativeButton: Boolean
) {
    val builder = AlertDialog.Builder(this)
    builder.setMessage(message)
    builder.setTitle(title)
    builder.setIcon(R.mipmap.ic_launcher)
    // Each button is added only when its flag is set, and both buttons just dismiss the dialog.
    if (isPositiveButton) builder.setPositiveButton(
        getString(R.string.ok)
    ) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
    if (isNegativeButton) builder.setNegativeButton(
        getString(R.string.cancel)
    ) {
            dialog: DialogInterface, _: Int -> dialog.dismiss()
    }
    builder.show()
}

fun ProgressBar.show() {
    visibility = View.VISIBLE
}

fun ProgressBar.hide() {
    // GONE rather than INVISIBLE, so the hidden bar also gives up its layout space.
    visibility = View.GONE
}
