/*
 * Callback that receives the index of the selected wheel item.
 */
package com.zentafen.library.controls.date;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
