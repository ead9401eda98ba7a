package com.orange.blablablapp.es.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter made of sections: each section shows one header row (drawn by the subclass) and
 * then the rows of its own adapter. Sections keep the order they were added in, and the same
 * title may be added more than once.
 */
public abstract class SeparatedListAdapter extends BaseAdapter {

    private static final int TYPE_SECTION_HEADER = 0;
    private static final int TYPE_SECTION_ROW = 1;

    private final List<String> mTitles = new ArrayList<>();
    private final List<Adapter> mSections = new ArrayList<>();

    /**
     * Header row of a section; convertView is a recycled header or null.
     */
    protected abstract View getHeaderView(int section, View convertView, ViewGroup parent, Adapter sectionAdapter);

    public void addSection(String title, Adapter adapter) {
        mTitles.add(title);
        mSections.add(adapter);
    }

    /**
     * Removes every section; the caller calls notifyDataSetChanged once it has added the new ones.
     */
    public void clearSections() {
        mTitles.clear();
        mSections.clear();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Adapter adapter : mSections)
            count += adapter.getCount() + 1;
        return count;
    }

    /**
     * For a header row the section title, otherwise the item of the section's adapter.
     */
    @Override
    public Object getItem(int position) {
        for (int section = 0; section < mSections.size(); section++) {
            Adapter adapter = mSections.get(section);
            int size = adapter.getCount() + 1;
            if (position == 0)
                return mTitles.get(section);
            if (position < size)
                return adapter.getItem(position - 1);
            position -= size;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Fixed at two (headers and rows), because a ListView reads it only once, when the adapter is
     * set; the section adapters of this app have one row type each.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        for (Adapter adapter : mSections) {
            int size = adapter.getCount() + 1;
            if (position == 0)
                return TYPE_SECTION_HEADER;
            if (position < size)
                return TYPE_SECTION_ROW;
            position -= size;
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_SECTION_ROW;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (int section = 0; section < mSections.size(); section++) {
            Adapter adapter = mSections.get(section);
            int size = adapter.getCount() + 1;
            if (position == 0)
                return getHeaderView(section, convertView, parent, adapter);
            if (position < size)
                return adapter.getView(position - 1, convertView, parent);
            position -= size;
        }
        return null;
    }
}
