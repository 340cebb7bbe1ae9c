/*
 * A Glide bitmap transformation that passes each bitmap to BitmapUtils.roundedCorners with one
 * fixed radius and four fixed flags, ignoring the requested output size. Equality, hash and
 * disk-cache key are all built from the same ID string and the radius, so Glide treats two
 * instances with the same radius as the same transformation for caching.
 */
package com.zentafen.library.utils;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class CornerTransform extends BitmapTransformation {

    private static final String ID = "CornerTransform";   //设置一个独一无二的id
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    private final int roundingRadius;

    public CornerTransform(int roundingRadius) {
        this.roundingRadius = roundingRadius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return BitmapUtils.roundedCorners(pool, toTransform, roundingRadius, false, false, true, true);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CornerTransform && this.roundingRadius == ((CornerTransform)o).roundingRadius;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(ID.hashCode(), Util.hashCode(this.roundingRadius));
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // The radius is written as four big-endian bytes after the ID bytes; a radius of 16 adds
        // 00 00 00 10.
        messageDigest.update(ByteBuffer.allocate(4).putInt(this.roundingRadius).array());
    }
}
