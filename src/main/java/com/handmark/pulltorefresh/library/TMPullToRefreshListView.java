package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;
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

    /** As the library's list: its loading header, hidden, in front of the rows while ptrListViewExtrasEnabled (the default). */
    @Override
    protected void handleStyledAttributes(TypedArray a) {
        super.handleStyledAttributes(a);
        if (a.getBoolean(R.styleable.PullToRefresh_ptrListViewExtrasEnabled, true)) {
            FrameLayout frame = new FrameLayout(getContext());
            LoadingLayout header = createLoadingLayout(getContext(), Mode.PULL_FROM_START, a);
            header.setVisibility(View.GONE);
            frame.addView(header, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
            mRefreshableView.addHeaderView(frame, null, false);
        }
    }
}
