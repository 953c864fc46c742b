/*
 * Loads bitmaps from URLs into ImageViews and keeps them in an in-memory cache keyed by URL. On a
 * cache hit the view is set at once on the caller's thread. On a miss a new thread downloads
 * through loadImage, storing the result in the cache, and posts the bitmap to a Handler bound to
 * the calling thread, which sets the view and notifies the listener. This class never removes
 * cache entries.
 */
package com.calsatec.hungrig.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.calsatec.hungrig.App;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImageLoader {

    // Download threads write it while the UI thread reads it.
    private Map<String, Bitmap> imageCache;

    /**
     * The synchronized wrapper serializes each get, put and containsKey made by the download
     * threads and the UI thread.
     */
    public ImageLoader() {
        imageCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    }
    
    public void loadImageToView(String url, ImageView image) {
    	loadImageToView(url, image, null);
    }

    /**
     * The Handler below is created with no Looper argument, so it binds to the calling thread,
     * which must have a Looper, as the main thread does. The listener may be null.
     */
    public void loadImageToView(final String url, final ImageView image, final ImageLoadedListener listener) {
    	if ( imageCache.containsKey(url) ) {
    		Log.d(App.TAG, "cached image");
    		image.setImageBitmap(imageCache.get(url));
    		if (listener!=null) listener.onImageLoaded();
    	} else {
    		Log.d(App.TAG, "load image");
    		// Set up handler
    		final Handler handler = new Handler() {
    			@Override
    			public void handleMessage(Message message) {
    				// The bitmap is null if the download failed, in which case the view is
    				// cleared.
    				image.setImageBitmap((Bitmap) message.obj);
    				if (listener!=null) listener.onImageLoaded();
    			}
    		};

    		// Set up thread
    		Thread thread = new Thread() {
    			@Override
    			public void run() {
    				// Set param to true to load image from cache
    				Bitmap bmp = loadImage(url, true);
    				// handleMessage does not read the what value 1.
    				Message message = handler.obtainMessage(1, bmp);
    				handler.sendMessage(message);
    			}
    		};

    		// Start thread
    		thread.start();
    	}
    }
    
    /**
     * With useCache true, returns the cached bitmap or downloads it and stores it. With false, it
     * always downloads and stores nothing. It returns null on an IOException and caches nothing. A
     * stream that BitmapFactory cannot decode gives null, which is stored as well, so later cache
     * hits return null.
     */
    public Bitmap loadImage(String url, boolean useCache) {
    	Bitmap bm;
    	if ( useCache && imageCache.containsKey(url) ) {
    		bm = imageCache.get(url);
    	} else {
    		try {
    			URL aURL = new URL(url);
    			URLConnection conn = aURL.openConnection();
    			conn.connect();
    			InputStream is = conn.getInputStream();
    			BufferedInputStream bis = new BufferedInputStream(is);
    			bm = BitmapFactory.decodeStream(bis);
    			bis.close();
    			is.close();
    		} catch (IOException e) {
    			Log.e(App.TAG, "Error getting bitmap", e);
    			return null;
    		}
    		if (useCache) {
    			imageCache.put(url, bm);
    		}
    	}
    	return bm;
    }
}
