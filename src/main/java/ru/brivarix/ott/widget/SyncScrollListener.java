/*
 * Keeps two ListViews scrolled together. It copies the first visible position and that row's top
 * offset from the list last touched onto the other list. A touch records which list drives and, on
 * a new press, stops the previous list's fling through reflection. Mirroring starts only after
 * enableSync.
 */
package ru.brivarix.ott.widget;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Listener to synchronize scrolling of two ListViews.
 * The constructor registers itself as scroll and touch listener on both lists.
 */
public final class SyncScrollListener implements View.OnTouchListener,
        AbsListView.OnScrollListener {

    private final ListView firstList;
    private final ListView secondList;
    private ListView touchedList;
    /**
     * Off until enableSync, so scrolls before that call are not mirrored.
     */
    private boolean syncEnabled = false;

    /**
     * Constructor
     *
     * @param firstList  ListView that needs to be synced.
     * @param secondList ListView that needs to be synced.
     */
    public SyncScrollListener(ListView firstList, ListView secondList) {
        this.firstList = firstList;
        this.secondList = secondList;
        // Replaces any scroll or touch listener already set on either list.
        this.firstList.setOnScrollListener(this);
        this.secondList.setOnScrollListener(this);
        this.firstList.setOnTouchListener(this);
        this.secondList.setOnTouchListener(this);
    }

    public void enableSync() {
        syncEnabled = true;
    }

    public void syncScrollTo(final int position, final int offset) {
        // Posted to the first list's message queue, so both lists move later on the UI thread
        // rather than during the caller.
        firstList.post(new Runnable() {
            @Override
            public void run() {
                firstList.setSelectionFromTop(position, offset);
                secondList.setSelectionFromTop(position, offset);
            }
        });

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Only the touched list drives. The programmatic scroll of the other list also reaches
        // onScroll but fails this check, so the two lists do not feed back into each other.
        // Example: if the touched list shows position 12 with its top row at -35 px, the other
        // list is set to 12 at -35.
        if (view.equals(touchedList) && syncEnabled) {
            View v = touchedList.getChildAt(0);
            int pos = touchedList.getFirstVisiblePosition();

            // An empty list has no child 0, so nothing is copied.
            if (v != null) {
                if (firstList == touchedList) {
                    secondList.setSelectionFromTop(pos, v.getTop());
                } else {
                    firstList.setSelectionFromTop(pos, v.getTop());
                }
            }
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // stop the running fling of the previously touched list
            try {
                Field field = AbsListView.class
                        .getDeclaredField("mFlingRunnable");
                field.setAccessible(true);
                // On the first press touchedList is still null and field.get throws; the empty
                // catch ignores that, as it does any reflection failure.
                Object flingRunnable = field.get(touchedList);
                if (flingRunnable != null) {
                    Method method = Class.forName(
                            "android.widget.AbsListView$FlingRunnable")
                            .getDeclaredMethod("endFling");
                    method.setAccessible(true);
                    method.invoke(flingRunnable);
                }
            } catch (Exception e) {
            }
        }
        touchedList = (ListView) v;
        // Returning false leaves the event to the list's own scrolling.
        return false;
    }
}
