package com.arellomobile.mvp.a;

import com.arellomobile.mvp.MvpView;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import ru.brivarix.ott.statistics.ViewStateTracker;

/**
 * Class with base operations for attach/detach and managing viewstate
 */
public abstract class TrackedViewState<View extends MvpView> {
    protected ViewStateTracker<View> tracker = new ViewStateTracker<View>();

    /**
     * Views now attached. Weak keys let a collected view drop out without a detach call.
     */
    protected Set<View> views = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    /**
     * A view is in c only while attachView replays to it, between the add and the remove.
     * detachView also removes it.
     */
    private Set<View> c = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());
    /**
     * For each view, the tracker's commands at its last detach. The next attach uses this snapshot
     * and removes it.
     */
    private Map<View, Set<TrackedViewCommand<View>>> viewStates = new WeakHashMap<>();

    /**
     * Attaches the view and replays the commands saved for it while it was detached.
     *
     * @param view view to attach
     */
    public final void attachView(View view) {
        if (view == null) {
            throw new IllegalArgumentException("Mvp view must be not null");
        }

        // Attaching a view that is already attached does nothing.
        if(!views.add(view)) {
            return;
        }

        c.add(view);

        // With no snapshot (never detached, or cleared by destroyView), an empty set is passed.
        Set<TrackedViewCommand<View>> viewCommands = viewStates.get(view);
        if (viewCommands == null) {
            viewCommands = Collections.emptySet();
        }

        // Commands are replayed only when the tracker holds any. The view's snapshot is discarded
        // below in both cases.
        if (tracker.isCommandQueueEmpty()) {
        } else {
            tracker.processCommands(view, viewCommands);
        }

        // The snapshot is used at most once. The next attach after a later detach uses the
        // snapshot taken at that detach.
        viewStates.remove(view);

        c.remove(view);
    }

    public final void detachView(View view) {
        // Detaching a view that was never attached still stores a snapshot for it.
        views.remove(view);

        c.remove(view);

        // Weak entries: a snapshot command vanishes once nothing else references it.
        Set<TrackedViewCommand<View>> pendingStates = Collections.newSetFromMap(new WeakHashMap<TrackedViewCommand<View>, Boolean>());
        // addAll copies the tracker's current commands. Commands the tracker gains after this call
        // are not in the snapshot.
        pendingStates.addAll(tracker.getCommands());
        viewStates.put(view, pendingStates);
    }

    public final void destroyView(View view) {
        // Drops the snapshot, so the view's next attach passes an empty set to the tracker.
        viewStates.remove(view);
    }

    /**
     * Returns the live set, not a copy.
     */
    public final Set<View> getViews() {
        return views;
    }
}
