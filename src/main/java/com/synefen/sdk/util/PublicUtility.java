/*
 * Small bitmap and toast helpers used for sharing. Image data is read from a file path in a JSON
 * field, and thumbnails are decoded, forced to 96x96 and encoded as PNG.
 */
package com.synefen.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicUtility {

    public static void ShowToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** 应用图标 */
    public static Bitmap GetAppIcon(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon);
    }

    /** 图片转PNG字节，needRecycle为true时回收原图 */
    public static byte[] BitmapToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            // Recycling comes after compress, so the bytes are already written; the caller must
            // not use the bitmap afterwards.
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    public static Bitmap GetBitmapByPath(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** 分享的图片：img字段是图片文件的路径，返回文件的字节 */
    public static byte[] GetImageData(JSONObject jsonData) throws JSONException, IOException {
        return Files.readAllBytes(Paths.get(jsonData.getString("img")));
    }

    /** 分享的缩略图：thumbPath（或thumb）字段的图片，没有时用img的图片，缩成96x96的PNG */
    public static byte[] GetThumbImageData(JSONObject jsonData) throws JSONException {
        // Prefers thumbPath, then thumb, then img; when none of the three keys is present,
        // getString throws JSONException.
        String path = jsonData.has("thumbPath") ? jsonData.getString("thumbPath")
                : jsonData.has("thumb") ? jsonData.getString("thumb") : jsonData.getString("img");
        // Scales to exactly 96x96 whatever the aspect ratio, so a 200x100 image is stretched; the
        // scaled copy is recycled once encoded.
        Bitmap thumb = Bitmap.createScaledBitmap(GetBitmapByPath(path), 96, 96, true);
        return BitmapToByteArray(thumb, true);
    }
}
