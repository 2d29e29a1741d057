/*
 * A HorizontalScrollView that tracks whether the user has pushed past its left or right end and
 * reports every horizontal offset to registered listeners. It feeds intercepted touch events to
 * its own GestureDetector, which records taps and, on KitKat and later, detects drags against an
 * edge. The framework's overscroll clamping is kept in a flag, and the next scroll change reads it
 * to set the same edge flags. Callers read the results through isTapped, isAtLeftEdge and
 * isAtRightEdge, and reset the edges with the clear methods.
 */
package ru.brivarix.ott.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

import ru.brivarix.ott.adapters.ScheduleAdapter.OnScrollXChangedListener;

public class HorisontalLayout extends HorizontalScrollView 
implements OnGestureListener{

	private boolean tapped = false;
	private GestureDetector gestureDetector;
	/**
	 * Lower bound of the range tested in onFling. Callers move it with resetScrollStart and
	 * offsetScrollStart.
	 */
	private int scrollStart = 0;
	private View scrollTarget;
	private List<OnScrollXChangedListener> scrollListeners = 
			new ArrayList<OnScrollXChangedListener>(5);
	
	public void resetScrollStart(){
		scrollStart = 0;
	}
	
	public void offsetScrollStart(int dx){
		scrollStart+=dx;
	}
	
	public void setScrollTarget(View v){
		scrollTarget = v;
	}
	
	public void addScrollListener(OnScrollXChangedListener l){
		scrollListeners.add(l);
	}
	
	public void clearScrollListeners(){
		scrollListeners.clear();
	}
	
	public HorisontalLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, this);
		gestureDetector.setIsLongpressEnabled(false);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		tapped = false;
		return false;
	}

	/**
	 * E.g. with scrollStart 100 and a target 800 px wide, a scroll X of 50 or 900 returns true and
	 * 400 returns false. scrollTarget must be set before any fling arrives.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		// consumed only when the scroll position is outside the target range
		return !(getScrollX()>=scrollStart&&getScrollX()<=scrollTarget.getWidth());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every event that passes through interception reaches the detector first. The detector's
		// result is ignored, so interception stays the default HorizontalScrollView decision.
		gestureDetector.onTouchEvent(ev);
		return super.onInterceptTouchEvent(ev);
	
	}
	
	@Override
	public void onLongPress(MotionEvent e) {

	}
	
	/**
	 * Edge flags are set by onScroll and onScrollChanged. One is cleared only when the opposite
	 * edge is reached or when a clear method is called.
	 */
	private boolean atLeftEdge;
	private boolean atRightEdge;
	private boolean overScrolledX;
	
	@SuppressLint("NewApi")
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {
		// Stored before calling super, because super's handling can move the scroll position and
		// so trigger onScrollChanged, which reads this flag.
		overScrolledX = clampedX;
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}
	
	public void clearLeftEdge(boolean a){
		atLeftEdge = false;
	}
	
	public void clearRightEdge(boolean a){
		atRightEdge = false;
	}
	
	public boolean isAtLeftEdge(){
		return atLeftEdge;
	}
	
	public boolean isAtRightEdge(){
		return atRightEdge;
	}
	
	public boolean isTapped(){
		return tapped;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		boolean result = false;
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)		{	
		// distanceX is the previous finger X minus the current one, so a value below -20 means the
		// finger moved right while the view was already at offset 0. Listeners get the unchanged
		// offset.
		if (getScrollX()==0&&distanceX<-20){
			atLeftEdge = true;
			atRightEdge = false;
			result = true;
			for(OnScrollXChangedListener il:scrollListeners){
				il.onScrollXChanged(getScrollX());
			}
		}else
		if (getScrollX()==getChildAt(0).getMeasuredWidth()-getMeasuredWidth()
				&&distanceX>20){
			atLeftEdge = false;
			atRightEdge = true;
			result = true;
			for(OnScrollXChangedListener il:scrollListeners){
				il.onScrollXChanged(getScrollX());
			}
		}
		}
								
		
		return result;
	}

	private int lastScrollX = 0;
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// An unchanged offset after a clamped overscroll means the view is pinned at an end. A
		// positive offset there can only be the right end.
		if (l==oldl&&overScrolledX) {
		if (l > 0) {
			// нас прокрутили в право
			atLeftEdge = false;
			atRightEdge = true;
		} else {
			// нас прокрутили в лево
			atLeftEdge = true;
			atRightEdge = false;
		}
		}	
		lastScrollX = oldl;
		for(OnScrollXChangedListener il:scrollListeners){
			il.onScrollXChanged(l);
		}
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		tapped=true;
		return false;
	}
	

}
