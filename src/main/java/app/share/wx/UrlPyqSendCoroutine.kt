/*
 * Shares a web page link to WeChat Moments, using the title, text, URL and image URL held by a
 * UrlPyqShare. The thumbnail bytes load on IO and the rest runs on the caller's dispatcher, and
 * run returns whatever sendReq reports.
 */
package app.share.wx

import com.cad.hjw.base.MyApplication
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UrlPyqSendCoroutine(private val share: UrlPyqShare) {

    suspend fun run(): Boolean {
        // 在IO线程获取缩略图数据
        val thumbData = withContext(Dispatchers.IO) {
            ShareWbWBUtils.loadThumbData(share.shareImageUrl)
        }

        val webpage = WXWebpageObject()
        webpage.webpageUrl = share.shareUrl
        val msg = WXMediaMessage(webpage)
        msg.title = share.shareTitle
        msg.description = share.shareContent

        // Only a thumbnail of 1 to 32767 bytes is attached, and otherwise the link card goes
        // without one.
        if (thumbData.size in 1..32767) {
            msg.thumbData = thumbData
        }
        val req = SendMessageToWX.Req()
        req.message = msg
        req.transaction = ShareWbWBUtils.buildTransaction("webpage")
        req.scene = SendMessageToWX.Req.WXSceneTimeline
        return MyApplication.getWxApi().sendReq(req)
    }
}
