/*
 * Center-crops and then rounds the corners inside Glide's transformation pipeline. The disk-cache
 * key, equals and hashCode all depend on the radius alone, so transformations with the same radius
 * share cached results.
 */
package com.bravavik.android.transform

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/** Glide transformation: crops the picture to fill the view, then rounds its corners by [radius] px. */
class MyRoundCorner(private val radius: Int) : BitmapTransformation() {
    /**
     * The crop runs first, so the rounding applies to the final outWidth by outHeight bitmap.
     */
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        TransformationUtils.roundedCorners(pool, TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight), radius)

    override fun updateDiskCacheKey(messageDigest: MessageDigest) =
        messageDigest.update("MyRoundCorner$radius".toByteArray())

    /**
     * Glide's memory cache relies on this together with hashCode: equal radii mean equal
     * transformations.
     */
    override fun equals(other: Any?) = other is MyRoundCorner && other.radius == radius

    override fun hashCode() = 31 * MyRoundCorner::class.hashCode() + radius
}
