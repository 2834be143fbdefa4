/*
 * Implements IPickerViewData with a picker label that is always null; subclasses can override
 * getPickerViewText to supply text.
 */
package com.gallezo.youguo.entity.pickerview;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * @类描述: IPickerViewData接口的默认实现
 */
public class BasePickerViewData implements IPickerViewData {
    @Override
    public String getPickerViewText() {
        return null;
    }
}
