// Stands in for the app's common library (com.xiangzi.libcommon), which is not served: only the toast that the share module calls.
package com.xiangzi.libcommon.utils

import android.content.Context
import android.view.Gravity
import android.widget.Toast

object JkToastUtils {
    private lateinit var context: Context

    /** Takes the app's context; the app calls it when it starts. */
    fun init(context: Context) {
        this.context = context.applicationContext
    }

    /** Shows [msg] in a short toast at the centre of the screen. */
    fun showCenterToast(msg: String) {
        val toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }
}
