/*
 * The constructor attaches a scroll listener to the given RecyclerView. When the last item becomes
 * visible and no page is pending, the listener calls the load-more listener and sets the loading
 * flag. That flag blocks further calls until setLoaded() clears it. getProgressBarLayout builds
 * the holder subclasses use for the progress row, and aQuery and getContext() give them the
 * adapter's context.
 */
package com.priteria.multifacility.android.common.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.androidquery.AQuery;
import com.priteria.multifacility.android.listeners.OnLoadMoreListener;

/**
 * Base of the list adapters: a null item is shown as a progress row, and when the list is
 * scrolled to its last row the load-more listener is asked for the next page. The page's
 * answer calls setLoaded().
 */
public abstract class CustomRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Built once from the adapter's context and protected so subclass view binding can use it.
     */
    protected AQuery aQuery;
    private Context context;
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;

    public CustomRecyclerViewAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.aQuery = new AQuery(context);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only a LinearLayoutManager, or a subclass such as GridLayoutManager, can report
                // the last visible position used here. With any other manager, no page is ever
                // requested.
                if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
                    return;
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Example: with 20 items, a request fires once position 19 is visible. The
                // totalItemCount > 0 test stops an empty list from matching, because 0 - 1 = -1
                // equals the NO_POSITION value that findLastVisibleItemPosition returns when
                // nothing is shown.
                if (!loading && totalItemCount > 0 && lastVisibleItem == totalItemCount - 1) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    // Set even when no listener is registered. A listener added later therefore
                    // gets no call until setLoaded() has been called.
                    loading = true;
                }
            }
        });
    }

    /**
     * Builds a full-width, wrap-height row with a spinner centred in it. The holder keeps a
     * reference to the bar so subclasses can show or hide it.
     */
    public RecyclerView.ViewHolder getProgressBarLayout(ViewGroup parent) {
        FrameLayout frameLayout = new FrameLayout(parent.getContext());
        frameLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ProgressBar progressBar = new ProgressBar(parent.getContext());
        frameLayout.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return new ProgressViewHolder(frameLayout, progressBar);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Must be called when the page request ends, whether it succeeded or failed. Until then,
     * scrolling to the end asks for nothing more.
     */
    public void setLoaded() {
        loading = false;
    }

    public Context getContext() {
        return context;
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View view, ProgressBar progressBar) {
            super(view);
            this.progressBar = progressBar;
        }
    }
}
