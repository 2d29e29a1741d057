package ru.brivarix.ott.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * Two-pane root of the dual-mode (tablet) containers. Each fragment shown gets its own pane; the
 * last two panes are visible side by side, the left one at its width in percent of the layout.
 * The left visible pane is the current one: a fragment it opens replaces the right pane, and a
 * fragment opened from the right pane slides that pane to the left and opens beside it. Back
 * undoes the remembered steps one by one.
 */
public class SwipeLayout extends ViewGroup {

	private static final class Pane {
		final FrameLayout view;
		Fragment fragment;
		/** Width in percent while this pane is the left one. */
		int percent;

		Pane(FrameLayout view, Fragment fragment, int percent) {
			this.view = view;
			this.fragment = fragment;
			this.percent = percent;
		}
	}

	/** A step Back can undo: a slide that opened {@code pane}, or a replacement of {@code replaced}. */
	private static final class Step {
		final Pane pane;
		final Fragment replaced;

		Step(Pane pane, Fragment replaced) {
			this.pane = pane;
			this.replaced = replaced;
		}
	}

	/**
	 * Panes in the order they were opened; only the last two are visible. Steps hold the newest
	 * first.
	 */
	private final ArrayList<Pane> panes = new ArrayList<>();
	private final ArrayDeque<Step> steps = new ArrayDeque<>();
	private FragmentManager fragmentManager;

	public SwipeLayout(Context context) {
		super(context);
	}

	/** Shows {@code left} at {@code percent} percent of the width and {@code right} beside it. */
	public void setFragments(FragmentManager fm, Fragment left, Fragment right, int percent) {
		fragmentManager = fm;
		removeAllViews();
		panes.clear();
		steps.clear();
		Pane leftPane = addPane(left, percent);
		Pane rightPane = addPane(right, percent);
		// Both fragments go in one transaction. commitAllowingStateLoss lets it run after the
		// state is saved, but such a commit can be lost on restore.
		fm.beginTransaction().add(leftPane.view.getId(), left).add(rightPane.view.getId(), right).commitAllowingStateLoss();
	}

	/** Whether {@code fragment} is in the left visible pane. */
	public boolean isCurrent(Fragment fragment) {
		return fragment != null && fragment == getCurrentFragment();
	}

	public Fragment getCurrentFragment() {
		// With a single pane that pane counts as the left one.
		return panes.isEmpty() ? null : panes.get(Math.max(0, panes.size() - 2)).fragment;
	}

	/** Puts {@code fragment} in the right pane; with {@code addToStack} Back brings the old one back. */
	public void pushFragment(FragmentManager fm, Fragment fragment, boolean addToStack) {
		fragmentManager = fm;
		// Needs at least one pane, so setFragments must run first.
		Pane right = panes.get(panes.size() - 1);
		Fragment old = right.fragment;
		fm.beginTransaction().replace(right.view.getId(), fragment).commitAllowingStateLoss();
		right.fragment = fragment;
		if (addToStack) {
			// Without addToStack, Back cannot bring the old fragment back.
			steps.push(new Step(right, old));
		}
	}

	/**
	 * Slides the right pane to the left, at {@code percent} percent of the width, and opens
	 * {@code fragment} beside it; with {@code addToStack} Back slides back.
	 */
	public void pushFragment(FragmentManager fm, Fragment fragment, int percent, boolean addToStack) {
		fragmentManager = fm;
		// The current right pane becomes the left one, so it takes the new width.
		panes.get(panes.size() - 1).percent = percent;
		// The new pane's percent only matters once a later slide moves it to the left.
		Pane pane = addPane(fragment, percent);
		fm.beginTransaction().add(pane.view.getId(), fragment).commitAllowingStateLoss();
		if (addToStack) {
			steps.push(new Step(pane, null));
		}
	}

	/** Undoes the last remembered step; false when there is none. */
	public boolean handleBack() {
		// poll returns null on an empty stack rather than throwing.
		Step step = steps.poll();
		if (step == null) {
			return false;
		}
		if (step.replaced == null) {
			// Removing the pane makes the one before it visible again through updateVisibility.
			fragmentManager.beginTransaction().remove(step.pane.fragment).commitAllowingStateLoss();
			panes.remove(step.pane);
			removeView(step.pane.view);
			updateVisibility();
		} else {
			fragmentManager.beginTransaction().replace(step.pane.view.getId(), step.replaced).commitAllowingStateLoss();
			step.pane.fragment = step.replaced;
		}
		return true;
	}

	private Pane addPane(Fragment fragment, int percent) {
		FrameLayout view = new FrameLayout(getContext());
		// Each pane needs its own id so transactions can address its container.
		view.setId(View.generateViewId());
		addView(view);
		Pane pane = new Pane(view, fragment, percent);
		panes.add(pane);
		updateVisibility();
		return pane;
	}

	private void updateVisibility() {
		int first = Math.max(0, panes.size() - 2);
		for (int i = 0; i < panes.size(); i++) {
			panes.get(i).view.setVisibility(i >= first ? View.VISIBLE : View.GONE);
		}
		requestLayout();
	}

	/** Width of the left visible pane, or the whole width when only one pane is shown. */
	private int leftWidth(int width) {
		// For example, width 1000 at 40 percent gives a left pane of 400 and a right pane of 600.
		// Integer division rounds the left pane down.
		return panes.size() < 2 ? width : width * panes.get(panes.size() - 2).percent / 100;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// The given sizes are taken whatever the spec mode.
		setMeasuredDimension(width, height);
		int left = leftWidth(width);
		int first = Math.max(0, panes.size() - 2);
		// Only the last two panes are measured and laid out; the others are GONE.
		for (int i = first; i < panes.size(); i++) {
			int paneWidth = i == first ? left : width - left;
			panes.get(i).view.measure(MeasureSpec.makeMeasureSpec(paneWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int left = leftWidth(width);
		int first = Math.max(0, panes.size() - 2);
		for (int i = first; i < panes.size(); i++) {
			if (i == first) {
				panes.get(i).view.layout(0, 0, left, height);
			} else {
				panes.get(i).view.layout(left, 0, width, height);
			}
		}
	}
}
