package com.oblaro.customized.yjgps3gplus.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers: marker views to bitmaps, and the avatar scaling and saving.
 */
public class PhotoCommon {

    /**
     * Draws a view that was inflated but never attached into a new ARGB_8888 bitmap, at the size
     * the view asks for (at least 1x1). Needs no UI thread, so it can run in doInBackground.
     */
    public static Bitmap fromViewToBitmap(Context context, View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        int width = Math.max(view.getMeasuredWidth(), 1);
        int height = Math.max(view.getMeasuredHeight(), 1);
        view.layout(0, 0, width, height);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Scales the bitmap down, keeping its aspect ratio, so it fits inside width x height. A bitmap
     * that already fits is returned unchanged.
     */
    public static Bitmap fromBigBitmapToSmallBitmap(Bitmap bitmap, int width, int height) {
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        int newWidth = Math.max(Math.round(bitmap.getWidth() * scale), 1);
        int newHeight = Math.max(Math.round(bitmap.getHeight() * scale), 1);
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Writes the bitmap as PNG to path, creating missing parent folders and replacing an existing
     * file.
     */
    public static void bitmapToFile(Bitmap bitmap, String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
    }
}
