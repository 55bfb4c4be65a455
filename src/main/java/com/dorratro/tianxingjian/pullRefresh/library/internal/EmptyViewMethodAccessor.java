package com.dorratro.tianxingjian.pullRefresh.library.internal;

import android.view.View;

/**
 * Separates the empty-view setter for outside callers from the one that reaches AbsListView
 * directly.
 */
public interface EmptyViewMethodAccessor {
    
    /**
     * Allows an outside class set the empty view instead of calling
     * AbsListView.setEmptyView
     * 
     * @param emptyView - Empty view to be used
     */
    @SuppressWarnings("UnusedDeclaration")
    void setEmptyView(View emptyView);

    /**
     * To call AbsListView.setEmptyView directly.
     * 
     * @param newEmptyView - newEmptyView View to set
     */
    void setEmptyViewInternal(View newEmptyView);
}
