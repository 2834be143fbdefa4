// Stand-in for Android-PickerView's OptionsPickerView (the library is not served by any registry; the app
// imports it under the obfuscated names b.a.a.h.b / OptionsPickerView): two linked wheels, the second
// listing the sub-items of the item chosen on the first.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.ArrayList;
import java.util.List;

import com.bigkoo.pickerview.model.IPickerViewData;

public class OptionsPickerView<T> extends BasePickerView {

    private final NumberPicker wheel1;
    private final NumberPicker wheel2;
    private List<T> items1 = new ArrayList<>();
    private List<List<T>> items2 = new ArrayList<>();

    public OptionsPickerView(PickerOptions options) {
        super(options);
        wheel1 = addWheel();
        wheel2 = addWheel();
        wheel1.setOnValueChangedListener((picker, oldVal, newVal) -> setValues(wheel2, texts(subItems(newVal)), 0));
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        items1 = options1Items;
        items2 = options2Items;
        setValues(wheel1, texts(items1), options.option1);
        setValues(wheel2, texts(subItems(wheel1.getValue())), options.option2);
    }

    private List<T> subItems(int index) {
        return items2 != null && index < items2.size() ? items2.get(index) : new ArrayList<>();
    }

    private static String[] texts(List<?> items) {
        String[] texts = new String[items == null ? 0 : items.size()];
        for (int i = 0; i < texts.length; i++) {
            Object item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        return texts;
    }

    @Override
    protected void onSubmit(View v) {
        if (options.optionsSelectListener != null) {
            // The third index is always 0 because this stub has only two wheels, while the
            // library's picker can show a third linked level and report its selection.
            options.optionsSelectListener.onOptionsSelect(wheel1.getValue(), wheel2.getValue(), 0, v);
        }
    }
}
