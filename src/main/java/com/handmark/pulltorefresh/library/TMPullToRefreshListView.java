package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.tmall.wireless.ui.widget.TMListView;

/**
 * The host's pull-to-refresh list: the library's pull-to-refresh around a TMListView.
 */
public class TMPullToRefreshListView extends PullToRefreshAdapterViewBase<TMListView> {
    public TMPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected TMListView createRefreshableView(Context context, AttributeSet attrs) {
        TMListView listView = new TMListView(context, attrs);
        // Not the id of this view, which the layout's attributes would give it too.
        listView.setId(android.R.id.list);
        return listView;
    }
}
