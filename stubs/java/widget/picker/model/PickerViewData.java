// Stand-in for Android-PickerView's item interface (IPickerViewData; the library is not served by any
// registry, and the app names the interface widget.picker.model.PickerViewData).
package widget.picker.model;

/**
 * An item that gives its own text for the picker wheel; other items show toString().
 */
public interface PickerViewData {
    String getPickerViewText();
}
