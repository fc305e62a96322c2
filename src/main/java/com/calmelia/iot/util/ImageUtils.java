/*
 * Helpers for picked images. A Uri is resolved to a file path from its scheme for file Uris, or by
 * a media-store query for content Uris. A file can be decoded into a bitmap of a given size while
 * reading only as much detail as needed.
 */
package com.calmelia.iot.util;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 图片相关的工具方法
 */
public class ImageUtils {

    /**
     * @return the path of a file Uri, or null for a content Uri
     */
    public static String getAbsolutePathFromNoStandardUri(Uri uri) {
        // A null Uri or any scheme other than file gives null.
        return uri != null && "file".equals(uri.getScheme()) ? uri.getPath() : null;
    }

    /**
     * @return the file path the media store holds for a content Uri, or null
     */
    public static String getAbsoluteImagePath(Activity context, Uri uri) {
        String path = null;
        Cursor cursor = null;
        try {
            // Asks only for the DATA column; a null cursor or an empty result leaves the path
            // null.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * 读取图片的缩略图
     */
    public static Bitmap loadImgThumbnail(String filePath, int w, int h) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the dimensions into opts, without allocating pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        int sample = 1;
        // Doubles the sample size while the halved image still covers w by h. For a 4000x3000 file
        // and a 400x300 target it stops at 8, giving 500x375, because 16 would give 250x187.
        while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
        // The result is scaled to exactly w by h, ignoring the aspect ratio; it is null if the
        // file can't be decoded.
        return bitmap != null ? Bitmap.createScaledBitmap(bitmap, w, h, true) : null;
    }
}
