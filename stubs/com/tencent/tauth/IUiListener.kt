/* Stand-in for the QQ open SDK (com.tencent.tauth), which no registry here serves: a share's answer. */
package com.tencent.tauth

interface IUiListener {
    fun onComplete(p0: Any?)
    fun onError(error: UiError?)
    fun onCancel()
}
