/*
 * Callback receiving an item's text and its index; returns nothing.
 */
package com.bravavik.android.dialog.listener;

public interface ItemSelectListener {
    void onClick(String text, int index);
}
