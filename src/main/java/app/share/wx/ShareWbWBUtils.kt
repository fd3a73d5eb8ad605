/*
 * Turns an image URL into thumbnail bytes by decoding it, scaling it to about 10,000 pixels and
 * compressing it to JPEG. It also builds the transaction string for each request.
 */
package app.share.wx

import android.graphics.BitmapFactory
import java.net.URL

/**
 * Helpers that the WeChat shares call.
 */
object ShareWbWBUtils {
    /**
     * Reads the image at [imageUrl] and returns it as thumbnail bytes; to be called on IO.
     * An empty URL, or data that is no image, gives an empty array, and the share is sent
     * without a thumbnail; a URL that can't be read throws.
     */
    fun loadThumbData(imageUrl: String): ByteArray {
        if (imageUrl.isEmpty()) {
            return ByteArray(0)
        }
        val bitmap = URL(imageUrl).openStream().use { BitmapFactory.decodeStream(it) }
            ?: return ByteArray(0)
        // 100 * 100f is a target area, not a side: a 400x200 image becomes about 141x71.
        val thumb = scaleBitmap(bitmap, 100 * 100f)
        // scaleBitmap never returns the original, so recycling it here leaves thumb intact, and
        // bmpToByteArray recycles thumb.
        bitmap.recycle()
        return Util.bmpToByteArray(thumb, true)
    }

    /** A transaction for one request: the [type] and the current time in milliseconds. */
    fun buildTransaction(type: String): String {
        return type + System.currentTimeMillis()
    }
}
