// Stand-in for Android-PickerView's item interface; the library is not served by any registry.
package com.bigkoo.pickerview.model;

/**
 * An item that gives its own text for the picker wheel; other items show toString().
 */
public interface IPickerViewData {
    String getPickerViewText();
}
