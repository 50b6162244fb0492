/*
 * Lazily created singleton that puts an image into an ImageView. A cached file is decoded on the
 * calling thread. Otherwise a placeholder is set, the URL is downloaded on an NtThreadPools
 * thread, the file is saved if asked, and the result is posted back to the view. The view's tag
 * holds the latest URL, so a late result for a reused view is dropped.
 */
package cn.lorrolor.utils.imageutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.lorrolor.http.NtThreadPools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Shows an image from its cache file, or downloads it off the main thread and then shows it.
 */
public class ImageShow {
    private static ImageShow instance;

    /**
     * Synchronized so that two threads calling it at once still get the same instance.
     */
    public static synchronized ImageShow getInstance(Context context) {
        if (instance == null) {
            instance = new ImageShow();
        }
        return instance;
    }

    /**
     * @param type      kind of image (1 a portrait thumbnail)
     * @param path      cache file
     * @param loading   shown while downloading; the default drawable when null
     * @param save      keep the download in the cache file
     * @param onShown   run after the image is shown, may be null
     */
    public void DisplayImage(int type, final String path, final String url, final ImageView imageView, Drawable loading,
                             int defaultRes, final int errorRes, final boolean save, final Runnable onShown) {
        // Tagged before any work so that show() can tell whether this request is still the latest
        // one for the view.
        imageView.setTag(url);
        // Cache hit: decodes the file on the caller's thread and never hits the network. If the
        // file cannot be decoded, the bitmap is null and errorRes is shown.
        if (new File(path).exists()) {
            show(imageView, url, BitmapFactory.decodeFile(path), errorRes, onShown);
            return;
        }
        if (loading != null) {
            imageView.setImageDrawable(loading);
        } else {
            imageView.setImageResource(defaultRes);
        }
        // With no URL the placeholder stays, and onShown is not run.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream in = new URL(url).openStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read returns 0 or -1 at end of stream.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    byte[] data = out.toByteArray();
                    // The file is written only when the bytes decode into a bitmap. A failed
                    // decode or any exception leaves bitmap null, so the view shows errorRes.
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap != null && save) {
                        FileOutputStream file = new FileOutputStream(path);
                        file.write(data);
                        file.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Copied into a final local so the posted Runnable can capture it.
                final Bitmap result = bitmap;
                // Posting to the view moves the update back onto the view's UI thread.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        show(imageView, url, result, errorRes, onShown);
                    }
                });
            }
        });
    }

    private void show(ImageView imageView, String url, Bitmap bitmap, int errorRes, Runnable onShown) {
        // A recycled row may show another url by now.
        if (!url.equals(imageView.getTag())) {
            return;
        }
        // onShown runs after both the image and the error image, but not when the tag no longer
        // matches.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(errorRes);
        }
        if (onShown != null) {
            onShown.run();
        }
    }
}
