// Stand-in for PhotoView's OnViewTapListener (com.github.chrisbanes:PhotoView, not served by any registry).
package com.github.chrisbanes.photoview;

import android.view.View;

/**
 * A single tap on the view outside the shown photo; x and y are view coordinates.
 */
public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
