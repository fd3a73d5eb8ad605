/*
 * Handles an uncaught coroutine failure by writing the message to the error log and then posting a
 * centered failure toast to the main thread.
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
 * This takes effect only when it is built with CoroutineExceptionHandler as its key, the key under
 * which coroutines search for handlers.
 */
class WbMiniErrorHandler(key: CoroutineContext.Key<*>) :
    AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log.e("TAG", "分享失败 ${exception.message}")
        Handler(Looper.getMainLooper()).post {
            JkToastUtils.showCenterToast("分享失败! ${exception.message}")

        }
    }
}
