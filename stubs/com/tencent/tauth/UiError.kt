/* Stand-in for the QQ open SDK (com.tencent.tauth), which no registry here serves: a failed share. */
package com.tencent.tauth

class UiError(@JvmField val errorCode: Int, @JvmField val errorMessage: String?, @JvmField val errorDetail: String?)
