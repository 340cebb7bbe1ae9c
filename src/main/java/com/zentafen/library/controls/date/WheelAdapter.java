package com.zentafen.library.controls.date;

/*
 * Wheel adapter
 * 轮转控件适配器
 */
public interface WheelAdapter<T> {
    
    /**
     * Gets items count
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * Gets a wheel item by index.
     * 
     * @param index the item index
     * @return the wheel item
     */
    public T getItem(int index);

    /**
     * Gets the index of the given item.
     * 
     * @param object the item to look up
     *      
     * @return the index of the item
     */
    public int indexOf(T object);

}
