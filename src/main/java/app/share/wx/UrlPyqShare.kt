package app.share.wx

/**
 * A link to share to Moments, as UrlPyqSendCoroutine sends it.
 */
class UrlPyqShare(val shareImageUrl: String, val shareUrl: String,
                  val shareTitle: String, val shareContent: String)
