package com.priteria.multifacility.android.listeners;

/******************************************************************************
 * <h1>Classname OnLoadMoreListener </h1>
 * <p>Listener for loading more data (pagination) in a recycler view</p>
 ******************************************************************************/
public interface OnLoadMoreListener {
    /**
     * Takes no arguments, so the implementer tracks which page to fetch next.
     */
    void onLoadMore();
}
