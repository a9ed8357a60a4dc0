package com.renladex.brokart.utils

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns

fun ContentResolver.getFileName(fileUri: Uri?): String {
    var name = ""
    // fileUri must be non-null. Returns empty when the provider gives no cursor, no row or no
    // display-name column, and reads only the first row.
    val returnCursor = query(fileUri!!, null, null, null, null)
    returnCursor?.use {
        val nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        if (nameIndex >= 0 && returnCursor.moveToFirst())
            name = returnCursor.getString(nameIndex)
    }
    return name
}
