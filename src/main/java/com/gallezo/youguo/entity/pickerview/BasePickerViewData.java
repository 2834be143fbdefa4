package com.gallezo.youguo.entity.pickerview;

import widget.picker.model.PickerViewData;

/**
 * @类描述: PickerViewData接口的默认实现
 */
public class BasePickerViewData implements PickerViewData {
    /**
     * Always returns null, so the picker shows no text unless a subclass overrides this.
     */
    @Override
    public String getPickerViewText() {
        return null;
    }
}
