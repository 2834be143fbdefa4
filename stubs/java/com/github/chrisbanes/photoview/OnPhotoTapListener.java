// Stand-in for PhotoView's OnPhotoTapListener (com.github.chrisbanes:PhotoView, not served by any registry).
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

/**
 * A single tap on the shown photo; x and y are fractions (0..1) of the photo's width and height.
 */
public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
