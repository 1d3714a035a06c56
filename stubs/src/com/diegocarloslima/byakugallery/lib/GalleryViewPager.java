/*
 * Stand-in for the byakugallery library: a ViewPager for zoomable images. A zoomed
 * TouchImageView reports that it can still scroll sideways, so the pager leaves that drag to it
 * and pages only at the image's edge.
 */
package com.diegocarloslima.byakugallery.lib;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class GalleryViewPager extends ViewPager {

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
