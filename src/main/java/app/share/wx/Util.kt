/*
 * Holds the bitmap helpers behind share thumbnails: JPEG compression at quality 90 with optional
 * recycling, and a scale to a target area that keeps the aspect ratio.
 */
package app.share.wx

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import kotlin.math.roundToInt
import kotlin.math.sqrt

object Util {
    /** The bitmap compressed to bytes; it is recycled after when [needRecycle] is true. */
    fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, output)
        if (needRecycle) {
            bmp.recycle()
        }
        return output.toByteArray()
    }
}

/**
 * A new bitmap of about [area] pixels with the aspect ratio of [bitmap]. It is never [bitmap]
 * itself, so the caller may recycle it and still use the original.
 */
fun scaleBitmap(bitmap: Bitmap, area: Float): Bitmap {
    // The scale is the square root of the target area over the current area: 10000 / (400 * 200)
    // gives about 0.354.
    val scale = sqrt(area / (bitmap.width * bitmap.height))
    // coerceAtLeast(1) keeps a very wide or tall image from rounding to a zero side, which
    // createScaledBitmap rejects; rounding moves the area slightly, for example 141x71 gives
    // 10,011.
    val width = (bitmap.width * scale).roundToInt().coerceAtLeast(1)
    val height = (bitmap.height * scale).roundToInt().coerceAtLeast(1)
    val scaled = Bitmap.createScaledBitmap(bitmap, width, height, true)
    // createScaledBitmap hands back the bitmap itself when its size already fits.
    return if (scaled === bitmap) bitmap.copy(Bitmap.Config.ARGB_8888, false) else scaled
}
