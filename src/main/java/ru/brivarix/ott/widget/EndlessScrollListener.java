package ru.brivarix.ott.widget;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore once the grid scrolls within visibleThreshold items of the end, then waits
 * until the item count grows before firing again.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

	// The minimum amount of items to have below your current scroll position
	// before loading more.
	private int visibleThreshold = 20;
	// The current offset index of data you have loaded
	private int currentPage = 0;
	// The total number of items in the dataset after the last load
	private int previousTotal = 0;
	// True if we are still waiting for the last set of data to load.
	private boolean loading = true;
	private GridLayoutManager layoutManager;

	private int firstVisibleItem, visibleItemCount, totalItemCount;

	public EndlessScrollListener(GridLayoutManager layoutManager) {
		this.layoutManager = layoutManager;
	}



	@Override
	public void onScrolled(RecyclerView view, int dx, int dy) {
		super.onScrolled(view, dx, dy);
		visibleItemCount = view.getChildCount();
		totalItemCount = layoutManager.getItemCount();
		firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

		if (loading) {
			// Loading is treated as finished only when the item count grows, so a load that adds
			// nothing blocks further calls.
			if (totalItemCount > previousTotal) {
				loading = false;
				previousTotal = totalItemCount;
			}
		}
		// Example: 100 items, 10 visible, first visible 70: 90 <= 90 fires page 1.
		if (!loading && ((totalItemCount - visibleItemCount) <= (firstVisibleItem
				+ visibleThreshold))) {
			// End has been reached
			currentPage++;

			onLoadMore(currentPage);

			loading = true;
		}
	}

	public abstract void onLoadMore(int page);
}
