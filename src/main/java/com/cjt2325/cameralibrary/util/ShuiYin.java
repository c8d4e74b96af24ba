/*
 * Draws multi-line white text with a dark shadow onto a mutable ARGB copy of a bitmap, leaving the
 * source bitmap unchanged.
 */
package com.cjt2325.cameralibrary.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * 水印
 */
public class ShuiYin {

    /**
     * 在图片副本的左下角逐行写上文字，字号随图片大小变化
     */
    public static Bitmap createWatermark(Context context, Bitmap src, String text) {
        Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // One twentieth of the shorter side, at least 12: 320x240 gives 12 and 1920x1080 gives 54.
        float textSize = Math.max(12, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 20f);
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        paint.setShadowLayer(textSize / 8, 1, 1, Color.DKGRAY);
        String[] lines = text.split("\n");
        float margin = textSize / 2;
        // Lines are drawn from the last one upward, starting at a baseline that keeps the descent
        // and the margin above the bottom edge.
        float y = bitmap.getHeight() - margin - paint.descent();
        for (int i = lines.length - 1; i >= 0; i--) {
            canvas.drawText(lines[i], margin, y, paint);
            y -= paint.getFontSpacing();
        }
        return bitmap;
    }
}
