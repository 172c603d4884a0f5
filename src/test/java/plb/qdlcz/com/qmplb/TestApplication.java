package plb.qdlcz.com.qmplb;

import com.facebook.soloader.SoLoader;

/**
 * The app under Robolectric: SoLoader finds no native library folder in this host, so it is put
 * in test mode before MyApplication initialises Fresco.
 */
public class TestApplication extends MyApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
