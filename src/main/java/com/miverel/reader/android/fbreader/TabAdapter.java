/*
 * Adapter for the sub popup's tab strip. The constructor builds one centred white TextView per
 * title. getView always returns that same view and ignores convertView, so each tab keeps a single
 * view for its whole life. getItem returns the TextView itself, and the item id is the position.
 * With an empty title array the count is 0 and no tabs appear.
 */
package com.miverel.reader.android.fbreader;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miverel.reader.sunshinereader.R;

/**
 * 子菜单选项卡：每个标题一个TextView，只创建一次
 */
final class TabAdapter extends BaseAdapter {

    private final TextView[] tabs;

    /**
     * The title count is fixed here. Changing the tabs needs a new adapter.
     */
    TabAdapter(final Context context, final String[] titles) {
        super();
        tabs = new TextView[titles.length];
        for (int i = 0; i < titles.length; i++) {
            tabs[i] = new TextView(context);
            tabs[i].setText(titles[i]);
            // Opaque white ARGB text.
            tabs[i].setTextColor(0xFFFFFFFF);
            tabs[i].setGravity(Gravity.CENTER);
            // 10 pixels above and below each label, none at the sides.
            tabs[i].setPadding(0, 10, 0, 10);
            tabs[i].setBackgroundResource(R.drawable.reader_popumenu_release);
        }
    }

    @Override
    public final int getCount() {
        return tabs.length;
    }

    @Override
    public final Object getItem(final int position) {
        return tabs[position];
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        return tabs[position];
    }
}
