package com.tallevia.market.widget.flowlayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Supplies the tags of a {@link TagFlowLayout}: one view per item of the list.
 */
public abstract class TagAdapter<T> {

    private List<T> mTagDatas;
    private final Set<Integer> mSelectedList = new HashSet<>();
    /** The layout showing this adapter, told when the tags must be rebuilt. */
    TagFlowLayout mLayout;

    public TagAdapter(List<T> datas) {
        mTagDatas = datas;
    }

    /**
     * The view of one tag. The layout adds it, so it must have no parent.
     */
    public abstract View getView(FlowLayout parent, int position, T t);

    /**
     * Whether the tag starts selected when the tags are built; none does by default.
     */
    public boolean setSelected(int position, T t) {
        return false;
    }

    /**
     * Rebuilds the tags from the current list; taps since the last rebuild are forgotten.
     */
    public void notifyDataChanged() {
        if (mLayout != null) {
            mLayout.onDataChanged();
        }
    }

    /**
     * Selects these positions (and no others but {@link #setSelected}'s) and rebuilds the tags.
     */
    public void setSelectedList(Set<Integer> set) {
        mSelectedList.clear();
        mSelectedList.addAll(set);
        notifyDataChanged();
    }

    /**
     * Replaces the list and rebuilds the tags.
     */
    public void setTagDatas(List<T> datas) {
        mTagDatas = datas;
        notifyDataChanged();
    }

    public List<T> getTagDatas() {
        return mTagDatas;
    }

    int getCount() {
        return mTagDatas == null ? 0 : mTagDatas.size();
    }

    T getItem(int position) {
        return mTagDatas.get(position);
    }

    Set<Integer> getPreSelected() {
        return mSelectedList;
    }
}
