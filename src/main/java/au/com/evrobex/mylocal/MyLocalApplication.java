/*
 * Publishes itself through a static instance when the process starts, so code without a Context
 * can reach shared objects. The request queue and the image loader are created on first use and
 * then kept. The image loader sends its fetches through that same queue. Trackers are made once
 * per TrackerName and then reused.
 */
package au.com.evrobex.mylocal;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import au.com.evrobex.util.TrackerName;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationLibrary;

import java.util.HashMap;

/**
 * Holds the app's one Volley request queue, its image loader and the analytics trackers, and
 * starts the location library.
 */
public class MyLocalApplication extends Application {

    /**
     * Null until onCreate runs; Android creates the application before any activity, so screens
     * can rely on getInstance.
     */
    private static MyLocalApplication instance;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private final HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LocationLibrary.initialiseLibrary(getBaseContext(), getPackageName());
    }

    public static MyLocalApplication getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built with the application context so the queue does not hold on to a short-lived
            // activity.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Bitmaps stay in a small in-memory cache of the last 50 images.
     */
    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // sizeOf is not overridden, so LruCache counts entries and 50 means 50 bitmaps
                // whatever their size; the least recently used one is dropped first.
                private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(50);

                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }

    /**
     * Synchronized so two threads asking for the same name get one tracker, not two.
     */
    public synchronized Tracker getTracker(TrackerName trackerName) {
        if (!trackers.containsKey(trackerName)) {
            trackers.put(trackerName, GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0"));
        }
        return trackers.get(trackerName);
    }
}
