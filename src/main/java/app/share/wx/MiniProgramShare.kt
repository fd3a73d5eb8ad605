/*
 * Shares a WeChat mini program card into a chat. run loads the thumbnail bytes for shareImageUrl
 * on the IO dispatcher and then continues on the caller's dispatcher. There it wraps the fallback
 * web URL, the program id and the page path in a WXMiniProgramObject, adds the title, the
 * description and a thumbnail if its size is in range, and sends the request through the app-wide
 * WeChat API.
 */
package app.share.wx

import com.cad.hjw.base.MyApplication
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 微信小程序分享
 */
class MiniProgramShare(val shareImageUrl: String,
                       val shareUrl: String,
                       val miniProgramId: String,
                       val miniPath: String,
                       val shareTitle: String,
                       val shareContent: String) {

    suspend fun run() {
        val thumbData = withContext(Dispatchers.IO) { ShareWbWBUtils.loadThumbData(shareImageUrl) }
        val miniProgramObj = WXMiniProgramObject()
        miniProgramObj.webpageUrl = shareUrl
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE // 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = miniProgramId // 小程序原始id
        miniProgramObj.path = miniPath //小程序页面路径；

        val msg = WXMediaMessage(miniProgramObj)
        msg.title = shareTitle // 小程序消息title
        msg.description = shareContent // 小程序消息desc
        // The thumbnail is attached only when it has 1 to 32767 bytes, so an empty or 40000-byte
        // result sends the card without one.
        if (thumbData.size in 1..32767) {
            msg.thumbData = thumbData
        }

        val req = SendMessageToWX.Req()
        req.message = msg
        req.transaction = ShareWbWBUtils.buildTransaction("miniProgram")
        req.scene = SendMessageToWX.Req.WXSceneSession
        MyApplication.getWxApi().sendReq(req)
    }
}
