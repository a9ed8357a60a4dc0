// Stand-in for the com.mukesh OtpView library, which is served only by JitPack and can't be had
// here: an EditText for a short code, with the members that the app uses.
package com.mukesh

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

class OtpView(context: Context, attrs: AttributeSet?) : EditText(context, attrs)
