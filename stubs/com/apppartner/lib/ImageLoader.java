// Stand-in for the AppPartner library's ImageLoader (outside code no registry serves): fetches an
// image off the main thread, from the base URL plus the path or from a full URL, keeps it in
// memory and sets it on the view that still asks for that path. The system property
// guru.baseUrl, when set, takes the place of the base URL given to setup.
package com.apppartner.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    public interface Callback {
        void imageLoaded(ImageView view, Bitmap bitmap);
    }

    private static final ImageLoader instance = new ImageLoader();

    /** Whether the next image set on a view fades in. */
    public static boolean doFadeIn;

    /** Paths whose images have been set on a view. */
    public final Set<String> loadedImages = Collections.synchronizedSet(new HashSet<String>());

    private final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    private final Map<ImageView, String> requested = new WeakHashMap<ImageView, String>();
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String baseURL = "";
    private Drawable placeholder;
    private float scale = 1.0f;

    public static ImageLoader getInstance() {
        return instance;
    }

    public void setup(Context context, String baseURL, Drawable placeholder, float scale) {
        this.baseURL = System.getProperty("guru.baseUrl", baseURL);
        this.placeholder = placeholder;
        this.scale = scale;
    }

    public void offthreadedImageForPath(final String path, final ImageView view, final Callback callback) {
        requested.put(view, path);
        Bitmap cached = cache.get(path);
        if (cached != null) {
            show(path, view, cached, callback, false);
            return;
        }
        final boolean fadeIn = doFadeIn;
        executor.execute(new Runnable() {
            public void run() {
                final Bitmap bitmap = fetch(path);
                if (bitmap != null) cache.put(path, bitmap);
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (!path.equals(requested.get(view))) return;
                        if (bitmap != null) {
                            show(path, view, bitmap, callback, fadeIn);
                        } else if (placeholder != null) {
                            view.setImageDrawable(placeholder);
                        }
                    }
                });
            }
        });
    }

    private void show(String path, ImageView view, Bitmap bitmap, Callback callback, boolean fadeIn) {
        view.setImageBitmap(bitmap);
        loadedImages.add(path);
        if (fadeIn) {
            AlphaAnimation fade = new AlphaAnimation(0f, 1f);
            fade.setDuration(300);
            view.startAnimation(fade);
        }
        if (callback != null) callback.imageLoaded(view, bitmap);
    }

    private Bitmap fetch(String path) {
        if (path == null || path.isEmpty()) return null;
        try (InputStream in = new URL(path.contains("://") ? path : baseURL + path).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null || scale == 1.0f) return bitmap;
            return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        } catch (Exception e) {
            return null;
        }
    }
}
