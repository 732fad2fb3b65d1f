/* Stand-in for the QQ open SDK (com.tencent.connect.share), which no registry here serves: the keys of a share's params. */
package com.tencent.connect.share

object QQShare {
    const val SHARE_TO_QQ_KEY_TYPE = "share_to_qq_key_type"
    const val SHARE_TO_QQ_TYPE_IMAGE = 2
    const val SHARE_TO_QQ_TITLE = "share_to_qq_title"
    const val SHARE_TO_QQ_SUMMARY = "share_to_qq_summary"
    const val SHARE_TO_QQ_TARGET_URL = "share_to_qq_target_url"
    const val SHARE_TO_QQ_IMAGE_URL = "share_to_qq_image_url"
    const val SHARE_TO_QQ_IMAGE_LOCAL_URL = "share_to_qq_image_local_url"
}
