package com.tallevia.market.advance.adapter;

import android.view.View;

/**
 * Holder used by {@link BaseAdapter}: the quick adapter's holder, except that setVisible(false)
 * makes the view GONE.
 */
public class BaseViewHolder extends com.tallevia.market.widget.baseAdapter.BaseViewHolder {

    public BaseViewHolder(View view) {
        super(view);
    }

    /**
     * VISIBLE or GONE.
     */
    @Override
    public BaseViewHolder setVisible(int viewId, boolean visible) {
        setGone(viewId, visible);
        return this;
    }

    public BaseViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    /**
     * Also tells the listener which holder it belongs to, so that its default
     * {@link BaseAdapter.OnItemChildClickListener#onClick} reports this holder's position.
     */
    public BaseViewHolder setOnClickListener(int viewId, BaseAdapter.OnItemChildClickListener listener) {
        listener.mHolder = this;
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
