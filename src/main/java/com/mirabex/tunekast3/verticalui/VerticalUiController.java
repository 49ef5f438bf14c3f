/*
 * Created once per MainActivity and shared by all its cells. Its main job is checkAndLoadImage.
 * That method tags the view, then, on a background thread or inline, checks the cached file's MD5,
 * downloads the URL over the file when the check fails, decodes it and shows the bitmap on the
 * main thread. The constructor makes the cache directory under the activity's cache dir.
 * Calculations and UiManager are new inner objects that read the activity's resources.
 */
package com.mirabex.tunekast3.verticalui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.axhive.logging.LogFactory;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.activities.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * What the vertical UI's cells share: the main activity, its dimensions, fonts and colours, and
 * the image cache that the cells load their images through.
 */
public class VerticalUiController {
    private final MainActivity mainActivity;
    private final File carouselMasterAtlasCache;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public VerticalUiController(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        // mkdirs returns false when the directory already exists, and that result is ignored.
        carouselMasterAtlasCache = new File(mainActivity.getCacheDir(), "carousel_master_atlas");
        carouselMasterAtlasCache.mkdirs();
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public Calculations getCalculations() {
        return new Calculations();
    }

    public UiManager getUiManager() {
        return new UiManager();
    }

    public File getCarouselMasterAtlasCache() {
        return carouselMasterAtlasCache;
    }

    /**
     * Shows the image of that logical name from the cache when its MD5 matches, else fetches the
     * URL into the cache first; an image whose MD5 does not match is not shown, nor is one whose
     * view was cleared (its tag dropped) meanwhile. The listener, if any, runs once it is shown.
     */
    public void checkAndLoadImage(final String logicalName, final String url, final String md5,
            final ImageView imageView, final File cache, Drawable placeholder, final Runnable listener,
            final boolean async) {
        // show() compares this tag when it runs, so if the view has been given another image in
        // the meantime, the older result is dropped.
        imageView.setTag(logicalName);
        if (placeholder != null) {
            imageView.setImageDrawable(placeholder);
        }
        Runnable load = new Runnable() {
            @Override
            public void run() {
                File file = new File(cache, logicalName);
                // equalsIgnoreCase accepts the expected MD5 in either case. A missing file cannot
                // match a non-empty 32-digit MD5, so it is fetched.
                boolean valid = md5.equalsIgnoreCase(md5Of(file));
                if (!valid) {
                    // The download overwrites the cached file in place. If it fails or the content
                    // differs, the second check fails too and nothing is shown.
                    fetch(url, file);
                    valid = md5.equalsIgnoreCase(md5Of(file));
                }
                // decodeFile returns null for data it cannot decode, and show() then skips the
                // image as it does after a mismatch.
                final Bitmap bitmap = valid ? BitmapFactory.decodeFile(file.getPath()) : null;
                Runnable show = new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && logicalName.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                            if (listener != null) {
                                listener.run();
                            }
                        }
                    }
                };
                // Views may only be touched on the main thread, hence the post; in the synchronous
                // path the caller must already be on that thread.
                if (async) {
                    mainHandler.post(show);
                } else {
                    show.run();
                }
            }
        };
        if (async) {
            // Starts a new thread per image; an outdated result is discarded only later, by the
            // tag check.
            new Thread(load).start();
        } else {
            load.run();
        }
    }

    private static void fetch(String url, File file) {
        // Opening the FileOutputStream empties the old file first, so a failed download leaves a
        // partial or empty file, which the MD5 check then rejects.
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // Errors are only logged; the caller learns of them through the MD5 check that
            // follows.
            LogFactory.get().i(VerticalUiController.class, "cannot fetch " + url + ": " + e);
        }
    }

    /** The file's MD5 in hex, "" when it cannot be read. */
    private static String md5Of(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            // Signum 1 makes BigInteger read the 16 digest bytes as unsigned, and %032x pads with
            // leading zeros. The result is always 32 lowercase hex digits; for example, a digest
            // starting with byte 0x0a gives a string starting with "0a".
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }

    public class Calculations {
        /**
         * getDimension returns pixels as a float. dimenInPixels rounds to an int and gives at
         * least 1 pixel for any non-zero value.
         */
        public float dimen(int id) {
            return mainActivity.getResources().getDimension(id);
        }

        public int dimenInPixels(int id) {
            return mainActivity.getResources().getDimensionPixelSize(id);
        }
    }

    public class UiManager {
        /** The typeface of that index in the app's font list. */
        public Typeface getCustomFont(int index) {
            // Throws ArrayIndexOutOfBoundsException when index is past the array. Each name is
            // passed to Typeface.create as a family name.
            return Typeface.create(mainActivity.getResources().getStringArray(R.array.custom_fonts)[index], Typeface.NORMAL);
        }

        /** The colour the app keeps for that code (the colour resource ui_color_CODE). */
        public int asColor(int code) {
            // Builds the resource name at runtime; for example, code 3 gives ui_color_3. A missing
            // name yields id 0, and getColor then throws Resources.NotFoundException.
            return mainActivity.getResources().getColor(mainActivity.getResources()
                    .getIdentifier("ui_color_" + code, "color", mainActivity.getPackageName()), null);
        }
    }
}
