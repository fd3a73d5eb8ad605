/*
 * Shares a bitmap as an image to WeChat Moments. run works on the main dispatcher but builds the
 * thumbnail bytes from scaleBitmap's result on IO. It then wraps the full bitmap in a
 * WXImageObject and sends the request through the app-wide WeChat API.
 */
package app.share.wx

import android.graphics.Bitmap
import android.util.Log
import com.cad.hjw.base.MyApplication
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PyqBitmapShare(private val bitmap: Bitmap) {

    suspend fun run() {
        withContext(Dispatchers.Main) {
            val thumbData = withContext(Dispatchers.IO) {
                Util.bmpToByteArray(scaleBitmap(bitmap, 100 * 100f), true)
            }
            Log.i("TAG", "协程测试:thumbData=$thumbData")
            val imgObj = WXImageObject(bitmap)

            val msg = WXMediaMessage()
            if (thumbData.size in 1..32767) {
                msg.thumbData = thumbData
            }
            msg.mediaObject = imgObj

            val req = SendMessageToWX.Req()
            req.transaction = ShareWbWBUtils.buildTransaction("img")
            // Recycling comes only after the thumbnail and the image object are built from the
            // bitmap, and callers must not use the bitmap after run.
            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
            req.message = msg
            req.scene = SendMessageToWX.Req.WXSceneTimeline
            MyApplication.getWxApi().sendReq(req)
        }
    }
}
