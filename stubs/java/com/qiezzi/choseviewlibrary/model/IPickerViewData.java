// A small replacement for the unavailable library com.qiezzi.choseviewlibrary, written for this
// app: the interface of items that choose their own picker text.
package com.qiezzi.choseviewlibrary.model;

/**
 * An item that tells the picker what to show for it; items without it are shown by toString().
 */
public interface IPickerViewData {
    String getPickerViewText();
}
