/*
 * Test application that prepares the host before BuyerApplication.onCreate runs: it points
 * nativeLibraryDir at an empty cache folder and builds progress bars in the small, default and
 * large styles. Both steps come before super.onCreate, so the app's own start already finds them
 * in place.
 */
package com.velvirex.buyer;

import android.widget.ProgressBar;

import java.io.File;

/**
 * The host's part of the start, for the tests and the launcher (robolectric.properties names it).
 * - Robolectric leaves ApplicationInfo.nativeLibraryDir null, where a phone gives the app's
 *   native library folder, and Fresco's SoLoader needs one: it gets an empty folder.
 * - On a phone the system class loader holds the framework, and AppCompat's TintResources, made
 *   with it, inflate the framework's progress drawables by class name. Here it is the JVM's, which
 *   does not hold Robolectric's framework; the framework caches those drawables' constructors, so
 *   they are inflated once through the app's own resources, whose class loader does.
 * Then the app's own onCreate runs.
 */
public class HostApplication extends BuyerApplication {

    @Override
    public void onCreate() {
        File dir = new File(getCacheDir(), "lib");
        // The result of mkdirs is ignored; a folder left over from an earlier start serves just as
        // well.
        dir.mkdirs();
        getApplicationInfo().nativeLibraryDir = dir.getAbsolutePath();
        // Each style inflates its own progress drawable, so all three are built once here to get
        // their constructors cached through the app's resources.
        new ProgressBar(this, null, android.R.attr.progressBarStyleSmall);
        new ProgressBar(this);
        new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        super.onCreate();
    }
}
