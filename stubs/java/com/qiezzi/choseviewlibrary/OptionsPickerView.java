// A small replacement for the unavailable library com.qiezzi.choseviewlibrary, written for this
// app: a one-column option picker shown as a bottom panel with cancel and confirm buttons.
package com.qiezzi.choseviewlibrary;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiezzi.choseviewlibrary.view.BasePickerView;
import com.qiezzi.choseviewlibrary.view.WheelOptions;

import java.util.ArrayList;

/**
 * Shows the items given to setPicker on a wheel; "确定" reports the chosen index to the
 * listener and closes the panel, "取消" only closes it. With no items, confirm only closes.
 */
public class OptionsPickerView<T> extends BasePickerView {
    private final WheelOptions<T> wheelOptions;
    private OnOptionsSelectListener optionsSelectListener;
    private boolean hasItems;

    public OptionsPickerView(Context context) {
        super(context);
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);

        FrameLayout optionsPicker = new FrameLayout(context);
        wheelOptions = new WheelOptions<T>(optionsPicker);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(0xFFF2F2F2);
        TextView btnCancel = button(context, "取消", padding);
        btnCancel.setOnClickListener(v -> dismiss());
        TextView btnSubmit = button(context, "确定", padding);
        btnSubmit.setOnClickListener(v -> {
            if (optionsSelectListener != null && hasItems) {
                int[] items = wheelOptions.getCurrentItems();
                optionsSelectListener.onOptionsSelect(items[0], items[1], items[2]);
            }
            dismiss();
        });
        bar.addView(btnCancel, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // An empty weighted view pushes the confirm button to the right.
        bar.addView(new FrameLayout(context), new LinearLayout.LayoutParams(0, 0, 1));
        bar.addView(btnSubmit, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        panel.addView(bar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        panel.addView(optionsPicker, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        contentContainer.addView(panel, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setPicker(ArrayList<T> optionsItems) {
        hasItems = optionsItems != null && !optionsItems.isEmpty();
        wheelOptions.setPicker(optionsItems, null, null, false);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
        this.optionsSelectListener = optionsSelectListener;
    }

    private static TextView button(Context context, String text, int padding) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(Color.DKGRAY);
        button.setGravity(Gravity.CENTER);
        button.setPadding(padding * 2, padding, padding * 2, padding);
        return button;
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }
}
