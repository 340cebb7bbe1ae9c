/*
 * Wheel adapter over a list of strings. The count is the list size, or 0 when the list is null,
 * and items are read by position.
 */
package com.zentafen.library.controls.date;

import java.util.List;

public class ArrayWheelAdapter implements WheelAdapter {

    //数据源
    private List<String> mStringList;

    public ArrayWheelAdapter(List<String> stringList) {
        mStringList = stringList;
    }

    @Override
    public int getItemsCount() {
        return mStringList == null ? 0 : mStringList.size();
    }

    @Override
    public Object getItem(int i) {
        return mStringList.get(i);
    }

    @Override
    public int indexOf(Object o) {
        return (int) o;
    }
}
