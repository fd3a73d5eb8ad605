/*
 * Checks each WeChat share under Robolectric from start to finish. A share runs on Main, the SDK
 * starts WeChat's activity, and the test rebuilds the request from that intent's extras to check
 * the scene, media object, text and thumbnail. setUp installs a WeChat package and writes a
 * 400x200 PNG whose file: URI is the image URL, so thumbnails load from local files. Further cases
 * cover an empty image URL, a refused link and a thumbnail that fails to load.
 */
package app.share.wx

import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Looper
import android.view.Gravity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneSession
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneTimeline
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.Assert.*
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

private const val LINK = "https://example.com/article"

@RunWith(RobolectricTestRunner::class)
class WxShareTest {
    @get:Rule
    val folder = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var imageUrl: String

    @Before
    fun setUp() {
        // WeChat, the host that receives the shares, is installed.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        val image = folder.newFile("thumb.png")
        image.outputStream().use { bitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        // A file: URL lets URL.openStream in loadThumbData read the image with no network.
        imageUrl = image.toURI().toString()
    }

    /**
     * The 2:1 ratio of 400x200 is what assertThumbnail expects to survive scaling.
     */
    private fun bitmap() = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)

    /** Runs a share as a screen does, on Main, and idles the main looper until it has ended. */
    private fun runOnMain(context: CoroutineContext = EmptyCoroutineContext, share: suspend () -> Unit) {
        // MainScope runs the body on Main, so it only moves forward while the looper is idled, and
        // a handler passed in context receives the share's failure.
        val job = MainScope().launch(context) { share() }
        while (!job.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            // The sleep gives work on other threads time to finish between idles.
            Thread.sleep(5)
        }
        // A last idle runs anything the job posted to Main as it ended.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The request that the SDK handed to WeChat's entry activity. */
    private fun sentToWeChat(): SendMessageToWX.Req {
        // nextStartedActivity removes the intent it returns, so each call sees the next one, or
        // null when none remain.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals("com.tencent.mm", intent.component!!.packageName)
        // The Bundle constructor reads back the fields that the SDK wrote into the extras.
        return SendMessageToWX.Req(intent.extras)
    }

    private fun assertThumbnail(req: SendMessageToWX.Req) {
        val thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.size)
        // The ratio must stay near 2: scaling 400x200 gives 141x71, about 1.99.
        assertEquals(2.0, thumb.width / thumb.height.toDouble(), 0.05)
        // The area must be within 200 of 10,000, and 141x71 is 10,011.
        assertEquals(100 * 100.0, thumb.width * thumb.height.toDouble(), 200.0)
    }

    @Test
    fun urlWxShareSendsLinkToChat() {
        runOnMain { UrlWxShare(imageUrl, LINK, "Title", "Text").run() }

        val req = sentToWeChat()
        assertEquals(WXSceneSession, req.scene)
        // Only the prefix is fixed, because the rest of the transaction is the current time.
        assertTrue(req.transaction.startsWith("webpage"))
        assertEquals(LINK, (req.message.mediaObject as WXWebpageObject).webpageUrl)
        assertEquals("Title" to "Text", req.message.title to req.message.description)
        assertThumbnail(req)
    }

    @Test
    fun urlPyqSendCoroutineSendsLinkToMomentsOrReturnsFalseWhenRefused() {
        var sent = false
        runOnMain { sent = UrlPyqSendCoroutine(UrlPyqShare(imageUrl, LINK, "Title", "Text")).run() }
        assertTrue(sent)
        val req = sentToWeChat()
        assertEquals(WXSceneTimeline, req.scene)
        assertEquals(LINK, (req.message.mediaObject as WXWebpageObject).webpageUrl)
        assertThumbnail(req)

        // With an empty link, the test expects run to return false and no activity to start.
        runOnMain { sent = UrlPyqSendCoroutine(UrlPyqShare(imageUrl, "", "Title", "Text")).run() }
        assertFalse(sent)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun miniProgramShareSendsCardToChat() {
        runOnMain { MiniProgramShare(imageUrl, LINK, "gh_0123456789ab", "pages/index", "Title", "Text").run() }

        val req = sentToWeChat()
        assertEquals(WXSceneSession, req.scene)
        val card = req.message.mediaObject as WXMiniProgramObject
        // Only the prefixes of the id and path are checked.
        assertTrue(card.userName.startsWith("gh_0123456789ab"))
        assertTrue(card.path.startsWith("pages/index"))
        // In the SDK, miniprogramType 0 is the release build.
        assertEquals(0, card.miniprogramType)
        assertEquals(LINK, card.webpageUrl)
        assertEquals("Title" to "Text", req.message.title to req.message.description)
        assertThumbnail(req)
    }

    @Test
    fun pyqBitmapShareSendsImageToMomentsAndRecyclesIt() {
        val bitmap = bitmap()
        runOnMain { PyqBitmapShare(bitmap).run() }

        val req = sentToWeChat()
        assertEquals(WXSceneTimeline, req.scene)
        val image = (req.message.mediaObject as WXImageObject).imageData
        // The full image keeps its 400 width, and only the thumbnail is scaled.
        assertEquals(400, BitmapFactory.decodeByteArray(image, 0, image.size).width)
        assertThumbnail(req)
        // The share recycles the bitmap that it was given.
        assertTrue(bitmap.isRecycled)
    }

    @Test
    fun linkIsSentWithoutThumbnailWhenImageUrlIsEmpty() {
        runOnMain { UrlWxShare("", LINK, "Title", "Text").run() }

        val req = sentToWeChat()
        assertEquals(LINK, (req.message.mediaObject as WXWebpageObject).webpageUrl)
        // An empty URL is expected to reach WeChat with no thumbnail data at all.
        assertNull(req.message.thumbData)
    }

    @Test
    fun errorHandlersShowCentredToastWhenShareFails() {
        // A file: URL to no file makes openStream throw, so each share fails while loading its
        // thumbnail.
        val missing = "file:/no/such/thumb.png"
        val shares = listOf<Pair<CoroutineExceptionHandler, suspend () -> Unit>>(
            WbUrlErrorHandler(CoroutineExceptionHandler) to { UrlWxShare(missing, LINK, "T", "D").run() },
            WbMiniErrorHandler(CoroutineExceptionHandler) to { MiniProgramShare(missing, LINK, "gh_0", "p", "T", "D").run() },
            WbImageErrorHandler(CoroutineExceptionHandler) to { UrlPyqSendCoroutine(UrlPyqShare(missing, LINK, "T", "D")).run() },
        )
        for ((handler, share) in shares) {
            // The reset makes the toast read below this share's toast, not the one from the
            // previous pass.
            ShadowToast.reset()
            runOnMain(handler, share)

            // The toast starts with the fixed failure text and then the missing file's path.
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("分享失败! /no/such/thumb.png"))
            assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().gravity)
            // A failed thumbnail means that no request reaches WeChat.
            assertNull(shadowOf(app).nextStartedActivity)
        }
    }
}
