// Stand-in for Android-PickerView's OnOptionsSelectListener (the library is not served by any registry).
package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * The confirmed choice: the index on each wheel (0 for a wheel not shown) and the view clicked.
 */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
