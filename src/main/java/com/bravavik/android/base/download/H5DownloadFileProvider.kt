package com.bravavik.android.base.download

import androidx.core.content.FileProvider

/**
 * Hands the downloaded packages to the installer (authority <package>.h5download).
 */
class H5DownloadFileProvider : FileProvider()
