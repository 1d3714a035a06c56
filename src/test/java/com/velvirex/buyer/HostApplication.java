package com.velvirex.buyer;

import java.io.File;

/**
 * The host's part of the start, for the tests and the launcher: Robolectric leaves
 * ApplicationInfo.nativeLibraryDir null, where a phone gives the app's native library folder,
 * and Fresco's SoLoader needs one. It gets an empty folder; then the app's own onCreate runs.
 */
public class HostApplication extends BuyerApplication {

    @Override
    public void onCreate() {
        File dir = new File(getCacheDir(), "lib");
        dir.mkdirs();
        getApplicationInfo().nativeLibraryDir = dir.getAbsolutePath();
        super.onCreate();
    }
}
