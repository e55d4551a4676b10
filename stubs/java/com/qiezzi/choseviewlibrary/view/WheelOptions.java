// A small replacement for the unavailable library com.qiezzi.choseviewlibrary, written for this
// app: up to three option wheels, each a NumberPicker built in code.
package com.qiezzi.choseviewlibrary.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.qiezzi.choseviewlibrary.model.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts a row of three wheels into the given ViewGroup. A column whose list is null or empty is
 * hidden and reports index 0.
 * <p>
 * Without linkage the three lists are independent columns. With linkage, options2Items holds
 * one list per item of the first column, and options3Items one list of lists per item of the
 * first column, indexed next by the second column; moving a wheel refills the columns after it.
 */
public class WheelOptions<T> {
    private static final int COLUMNS = 3;

    private final NumberPicker[] wheels = new NumberPicker[COLUMNS];
    private final boolean[] cyclic = new boolean[COLUMNS];
    private ArrayList<T> options1Items;
    private ArrayList<T> options2Items;
    private ArrayList<T> options3Items;
    private boolean linkage;

    public WheelOptions(View optionsPickerRoot) {
        if (!(optionsPickerRoot instanceof ViewGroup)) {
            throw new IllegalArgumentException("WheelOptions needs a ViewGroup to put its wheels in");
        }
        ViewGroup root = (ViewGroup) optionsPickerRoot;
        Context context = root.getContext();

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < COLUMNS; i++) {
            final int column = i;
            NumberPicker wheel = new NumberPicker(context);
            // The wheel's text field would otherwise take focus and open the keyboard.
            wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            wheel.setVisibility(View.GONE);
            wheel.setOnValueChangedListener((picker, oldVal, newVal) -> {
                if (linkage) {
                    for (int next = column + 1; next < COLUMNS; next++) {
                        fill(next);
                    }
                }
            });
            row.addView(wheel, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            wheels[i] = wheel;
        }
        root.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setPicker(ArrayList<T> options1Items, ArrayList<T> options2Items,
                          ArrayList<T> options3Items, boolean linkage) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        this.linkage = linkage;
        for (int i = 0; i < COLUMNS; i++) {
            fill(i);
        }
    }

    /**
     * Out-of-range indices are clamped to the column's items.
     */
    public void setCurrentItems(int option1, int option2, int option3) {
        int[] wanted = {option1, option2, option3};
        for (int i = 0; i < COLUMNS; i++) {
            if (linkage && i > 0) {
                // The items of a linked column depend on the columns already set.
                fill(i);
            }
            NumberPicker wheel = wheels[i];
            if (wheel.getVisibility() == View.VISIBLE) {
                wheel.setValue(Math.max(0, Math.min(wanted[i], wheel.getMaxValue())));
            }
        }
    }

    public void setCyclic(boolean cyclic) {
        setCyclic(cyclic, cyclic, cyclic);
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        cyclic[0] = cyclic1;
        cyclic[1] = cyclic2;
        cyclic[2] = cyclic3;
        for (int i = 0; i < COLUMNS; i++) {
            wheels[i].setWrapSelectorWheel(cyclic[i]);
        }
    }

    /**
     * Always three entries, one per column.
     */
    public int[] getCurrentItems() {
        int[] items = new int[COLUMNS];
        for (int i = 0; i < COLUMNS; i++) {
            items[i] = current(i);
        }
        return items;
    }

    private int current(int column) {
        NumberPicker wheel = wheels[column];
        return wheel.getVisibility() == View.VISIBLE ? wheel.getValue() : 0;
    }

    private List<?> itemsOf(int column) {
        List<?> items = column == 0 ? options1Items : column == 1 ? options2Items : options3Items;
        if (!linkage) {
            return items;
        }
        // Each column before this one picks one level of the nested lists.
        for (int before = 0; before < column && items != null; before++) {
            int index = current(before);
            Object nested = index < items.size() ? items.get(index) : null;
            items = nested instanceof List ? (List<?>) nested : null;
        }
        return items;
    }

    /**
     * Shows the column's items with the first one selected, or hides the column if it has none.
     */
    private void fill(int column) {
        NumberPicker wheel = wheels[column];
        List<?> items = itemsOf(column);
        if (items == null || items.isEmpty()) {
            wheel.setVisibility(View.GONE);
            return;
        }
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = textOf(items.get(i));
        }
        // The old texts must go first: the picker rejects a range longer than its texts.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setValue(0);
        // Changing the range may reset wrapping, so it is applied again.
        wheel.setWrapSelectorWheel(cyclic[column]);
        wheel.setVisibility(View.VISIBLE);
    }

    private static String textOf(Object item) {
        String text = item instanceof IPickerViewData
                ? ((IPickerViewData) item).getPickerViewText()
                : String.valueOf(item);
        return text == null ? "" : text;
    }
}
