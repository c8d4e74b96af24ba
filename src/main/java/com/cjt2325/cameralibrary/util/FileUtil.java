/*
 * Writes bitmaps as JPEG at quality 90 into new files and returns their paths; saveWatermarkBitmap
 * picks the app's external Pictures folder and a name derived from the source file.
 */
package com.cjt2325.cameralibrary.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class FileUtil {
    /**
     * Counts saves across the whole process, so two saves in the same millisecond still get
     * different names.
     */
    private static final AtomicInteger sCount = new AtomicInteger();

    /**
     * 保存为新的JPEG文件，dir 为空时存入相册目录
     *
     * @return 文件路径，失败返回 null
     */
    public static String saveBitmap(String dir, String name, Bitmap bitmap) {
        File folder = dir == null ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "cameralibrary") : new File(dir);
        folder.mkdirs();
        // 每次生成新文件名，两张封面不会共用一个文件
        File file = new File(folder, name + "_" + System.currentTimeMillis() + "_" + sCount.incrementAndGet() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 保存加了水印的图片，原图不变
     */
    public static String saveWatermarkBitmap(Context context, Bitmap bitmap, String srcPath) {
        String name = new File(srcPath).getName();
        int dot = name.lastIndexOf('.');
        // The extension is cut at the last dot: photo.a.jpg gives watermark_photo.a, while a name
        // with no dot or starting with one is kept whole.
        return saveBitmap(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath(),
                "watermark_" + (dot > 0 ? name.substring(0, dot) : name), bitmap);
    }
}
