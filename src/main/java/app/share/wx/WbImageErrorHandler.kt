/*
 * Reports a failed share by logging the exception message and posting a centered toast to the main
 * looper, whichever thread the coroutine failed on.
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
 * Pass CoroutineExceptionHandler as the key, because coroutines look up exception handlers only
 * under it.
 */
class WbImageErrorHandler(key: CoroutineContext.Key<*>) :
    AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log.e("TAG", "分享失败 ${exception.message}")
        Handler(Looper.getMainLooper()).post {
            JkToastUtils.showCenterToast("分享失败! ${exception.message}")
        }
    }
}
