package com.zentafen.library.controls.date;

/**
 * 滚动选择时间控件的数据
 * Interface for custom PickerView data.
 *
 */

public interface IPickerViewData {
    /**
     * Picker item content
     */
    String getPickerViewText();
}
