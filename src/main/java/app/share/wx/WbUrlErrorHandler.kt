/*
 * Logs an uncaught coroutine exception and shows its message in a centered toast, posted through a
 * main-looper Handler so it runs on the main thread.
 */
package app.share.wx

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.xiangzi.libcommon.utils.JkToastUtils
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The key given here must be CoroutineExceptionHandler, or coroutines will not find this element
 * as their exception handler.
 */
class WbUrlErrorHandler(key: CoroutineContext.Key<*>) :
    AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log.e("TAG", "分享失败 ${exception.message}")
        Handler(Looper.getMainLooper()).post {
            JkToastUtils.showCenterToast("分享失败! ${exception.message}")

        }
    }
}
