/*
 * Creates one Volley request queue and initializes Fresco at app start, and shares that queue
 * through a static getter.
 */
package plb.qdlcz.com.qmplb;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.backends.pipeline.Fresco;

public class MyApplication extends Application {

    private static RequestQueue queue;

    @Override
    public void onCreate() {
        super.onCreate();
        queue = Volley.newRequestQueue(getApplicationContext());
        Fresco.initialize(this);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static RequestQueue getHttpQueue() {
        return queue;
    }
}
