/*
 * Loads an image file scaled down to fit a box, and turns a bitmap into Base64 JPEG text.
 * decodeBitmap first reads only the bounds, then decodes with a power-of-two sample size, then
 * rescales exactly.
 */
package com.synefen.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class PhotoUtil {

    /** 按maxWidth/maxHeight等比缩小图片，不放大 */
    public static Bitmap decodeBitmap(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // 先按2的幂采样，减少大图占用的内存
        int sampleSize = 1;
        // Doubles while one more halving still leaves both sides at or above the target. For
        // 2000x1500 into 100x100 it stops at 8, because 1500/16 = 93 is below 100; the decode is
        // then about 250 wide and is scaled by 0.4 to 100 wide.
        while (options.outWidth / (sampleSize * 2) >= maxWidth && options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // Already inside the box: returned as decoded, never enlarged.
        if (scale >= 1) {
            return bitmap;
        }
        // Math.max keeps each side at least one pixel for very thin images.
        int width = Math.max(1, (int) (bitmap.getWidth() * scale));
        int height = Math.max(1, (int) (bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** 按quality压缩成JPEG，返回Base64文本 */
    public static String getBitmapStrBase64(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
