package com.obnelia.neighborhoodapp.base;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric uses this instead of the manifest's EApplication (same package, "Test" + name).
 * Fresco.initialize needs SoLoader, whose native library set-up has no nativeLibraryDir here; its test mode
 * skips that. Everything else EApplication does runs as it is.
 */
public class TestEApplication extends EApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
