/*
 * Shares a web page link into a WeChat chat. run moves to the main dispatcher and loads the
 * thumbnail bytes for shareImageUrl on IO. It then builds the webpage message with its title and
 * description and sends it through the app-wide WeChat API, and the result of the send is
 * discarded.
 */
package app.share.wx

import com.cad.hjw.base.MyApplication
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UrlWxShare(val shareImageUrl: String, val shareUrl: String,
                 val shareTitle: String, val shareContent: String) {
    suspend fun run() {
        withContext(Dispatchers.Main) {

            val thumbData = withContext(Dispatchers.IO) { ShareWbWBUtils.loadThumbData(shareImageUrl) }

            val webpage = WXWebpageObject()
            webpage.webpageUrl = shareUrl
            val msg = WXMediaMessage(webpage)
            msg.title = shareTitle
            msg.description = shareContent

            // This uses the same 1 to 32767 byte range as the other shares, so an empty array or
            // an oversized one skips the thumbnail.
            if (thumbData.size in 1..32767) {
                msg.thumbData = thumbData
            }
            val req = SendMessageToWX.Req()
            req.message = msg
            req.transaction = ShareWbWBUtils.buildTransaction("webpage")
            req.scene = SendMessageToWX.Req.WXSceneSession
            MyApplication.getWxApi().sendReq(req)
        }
    }
}
