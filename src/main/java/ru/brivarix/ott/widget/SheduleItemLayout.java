/*
 * Draws one channel's programme row on a timeline by reusing a single inflated item view: for each
 * programme it binds the title and the record and reminder markers, lays the view out at the
 * programme's width and draws it onto this view's canvas at its x offset. Positions come from the
 * TimeTitleLayout base time and the shared pixelsPerMinute scale, and only programmes that overlap
 * the current scroll window are drawn. The right edge of each drawn programme is kept so a tap can
 * be mapped back to a programme to open its detail screen. Scroll events from HorisontalLayout
 * redraw the row only when the window leaves the range drawn last.
 */
package ru.brivarix.ott.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.R;
import ru.brivarix.ott.adapters.ScheduleAdapter;
import ru.brivarix.ott.controller.ProgrammCache;
import ru.brivarix.ott.controller.ReminderManager;
import ru.brivarix.ott.net.KindOfTV;
import ru.brivarix.ott.net.data.DataExtSchedule;
import ru.brivarix.ott.net.data.DataShedule;
import ru.brivarix.ott.ui.AboutTVActivity;

public class SheduleItemLayout extends View implements ScheduleAdapter.OnScrollXChangedListener
{
	private List<DataShedule> schedules;
	private List<DataExtSchedule> extSchedules;
	private Paint linePaint;
	private Paint accentPaint;
	private int cellWidth = 10;
	private Calendar calendar = Calendar.getInstance();
	private int rowHeight;
	/**
	 * Maps the right edge x of each drawn programme to that programme, in left-to-right insertion
	 * order; it is rebuilt on every draw and read by taps.
	 */
	private Map<Integer, DataShedule> itemsByEnd = new LinkedHashMap<Integer, DataShedule>();
	private TimeTitleLayout timeTitle;
    /**
     * The x range covered by the last draw, -1 when unset; visibleEnd stays -1 unless drawing ran
     * past the right edge of the window.
     */
    private int visibleStart, visibleEnd;
    /**
     * The x of the current press, or -1 when no finger is down; the item under it is drawn
     * highlighted.
     */
    private int touchedX = -1;
    /**
     * The horizontal offset of the enclosing HorisontalLayout; the visible window is scrollX to
     * scrollX + screenWidth.
     */
    private int scrollX = 0;
    private final int transparentColor = getResources().getColor(android.R.color.transparent);
    private ReminderManager reminders;
    private HorisontalLayout horisontalLayout;
    private ProgrammCache.SelectedDay selectedDay;
    private KindOfTV tvKind = KindOfTV.None;
    private Fragment fragment;
    /**
     * The single item view, inflated once and redrawn for every programme.
     */
    private View itemView;
    private LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	private GestureHandler gestureHandler;
	private GestureDetector gestureDetector;

	public SheduleItemLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		cellWidth = AppUtils.dpToPx(getResources().getDisplayMetrics(), cellWidth);
		itemView = inflater.inflate(R.layout.timeline_tablet_shedule_item, null);
		// The holder stores itself as the item view's tag, which is how dispatchDraw gets it back.
		new ItemViewHolder(itemView);
		gestureHandler = new GestureHandler();
		gestureDetector = new GestureDetector(getContext(), gestureHandler);
		// With long press off, holding a finger still does not turn into a long-press callback.
		gestureDetector.setIsLongpressEnabled(false);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		// Fixed row height of 140 dp in pixels, used for the dividers and for each item's measure.
		rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, getResources().getDisplayMetrics());

		linePaint = new Paint();
		linePaint.setColor(Color.argb(150, 71, 71, 71));
		linePaint.setStrokeWidth(1);

		accentPaint = new Paint();
		accentPaint.setAntiAlias(true);
		accentPaint.setColor(Color.rgb(0xFF, 0xB8, 0x12));
	}

	private static int secondsToPixels(float seconds) {
		// Pixels per minute times seconds over 60. Example: 9 px/min and 600 s give 90 px.
		return (int) (TimeTitleLayout.pixelsPerMinute * seconds / 60f);
	}

	/**
	 * Draws a full-height vertical line at x + width, the right edge of an item that starts at x;
	 * a width of 0 marks a left edge instead.
	 */
	private void drawDivider(Canvas c, int x, int width) {
		c.save();
		c.translate(x + width, 0);
		c.drawLine(0, 0, 0, rowHeight, linePaint);
		c.restore();
	}

	final class GestureHandler implements GestureDetector.OnGestureListener {
		@Override public boolean onDown(MotionEvent e) {
			// Stores the press position so the next draw highlights that item; onTouchEvent clears
			// it on up or cancel.
			touchedX = (int) e.getX();
			return true;
		}

		@Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
										 float velocityY) {
			return false;
		}

		@Override public void onLongPress(MotionEvent e) {}

		@Override public void onShowPress(MotionEvent e) {}

		@Override public boolean onSingleTapUp(MotionEvent e) {
			int touchedX = (int) e.getX();
			DataShedule touchedData = null;
			// Keys are in increasing x order, so the first end past the touch belongs to the
			// programme under it; e.g. with ends 90, 270 and 450, a touch at 100 picks the one
			// ending at 270, and a touch past 450 finds nothing.
			for (int endX : itemsByEnd.keySet()) {
				if (endX > touchedX) {
					touchedData = itemsByEnd.get(endX);
					break;
				}
			}
			// Detail screen opens only when the horizontal layout saw the gesture as a tap, not a
			// scroll; fragment must be set by then.
			if (horisontalLayout != null && horisontalLayout.isTapped() && touchedData != null) {
				Intent intent = new Intent(getContext(), AboutTVActivity.class)
						.putExtra("AboutTVActivity.EXTRA_DATA", touchedData)
						.putExtra("AboutTVActivity.EXTRA_DAY", selectedDay)
						.putExtra("AboutTVActivity.EXTRA_SCHEDULED",
								AboutTVActivity.findExtSchedule(touchedData, extSchedules))
						.putExtra("AboutTVActivity.EXTRA_TV_KIND", tvKind);
				fragment.startActivityForResult(intent, 100);
			}
			return true;
		}

		@Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
										  float distanceY) {
			return false;
		}
	}

	final class ItemViewHolder {
		private TextView titleView;
		private View recordButton;
		private View remindButton;
		public ItemViewHolder(View v) {
			titleView = (TextView) v.findViewById(R.id.text1);
			recordButton = v.findViewById(R.id.record_btn);
			remindButton = v.findViewById(R.id.remind_btn);
			v.setTag(this);
		}
	}

    /**
     * Redraws when the window starts before the first drawn item or ends past the last drawn edge;
     * while visibleEnd is -1, any non-negative x fails that test, so every scroll redraws.
     */
    @Override public final void onScrollXChanged(int x) {
        this.scrollX = x;
        if (x < visibleStart || x + screenWidth > visibleEnd) {
			invalidate();
		}
    }
    
    public final void setFragment(Fragment f) {
    	this.fragment = f;
    }

    public final void setExtSchedules(List<DataExtSchedule> schedules) {
		this.extSchedules = schedules;
	}
	
	public final void setScheduleData(List<DataShedule> sh, ProgrammCache.SelectedDay day, KindOfTV kindOfTv) {
		schedules = sh;
		selectedDay = day;
		tvKind = kindOfTv;
	}
	
	public final void setReminders(ReminderManager reminders) {
		this.reminders = reminders;
	}

	public final void setHorisontalLayout(HorisontalLayout layout) {
		// Only the first layout is kept and subscribed to, so repeated calls do not register this
		// view twice.
		if (horisontalLayout == null) {
			horisontalLayout = layout;
			horisontalLayout.addScrollListener(this);
		}
	}
	
	public final void setTimeTitle(TimeTitleLayout tt)
	{
		// Only the first non-null title is kept; later calls are ignored.
		if(timeTitle == null && tt != null) timeTitle = tt;
	}

	@Override protected void dispatchDraw(Canvas canvas)
	{
		// Schedules, time title and reminders must all be set before the first draw or this
		// throws.
		int schSize = schedules.size();
		int left = 0;
		int nowX = timeTitle.getNowX();
		// This instant is x 0 for the whole row.
		long baseMillis = timeTitle.getBaseTime().toMillis(true);
		boolean nowMode = timeTitle.isNow();
		boolean isFirst = true;
		Time time = new Time();
		itemsByEnd.clear();
		visibleEnd = -1;
		visibleStart = -1;
		for (int i = 0; i < schSize; i++) {
			DataShedule sh = schedules.get(i);
			// Programmes that ended at or before the base time are skipped and take no width.
			if (sh.endUtc.getMillis() > baseMillis) {
				// The duration is in seconds, the same unit as deltaSec.
				int width = sh.duration;
				// The first remaining programme anchors the row. If it starts after the base, left
				// moves by the gap and a divider marks its start; e.g. 10 minutes at 9 px/min
				// gives 90 - 1 = 89. If it started earlier, the seconds already past are cut from
				// its width so it begins at x 0.
				if (isFirst) {
					calendar.setTimeInMillis(sh.startUtc.getMillis());
					time.set(calendar.getTimeInMillis());
					long tm = time.toMillis(true);
					int deltaSec = (int) (((tm - baseMillis) / 1000));
					if (deltaSec > 0) {
						left = secondsToPixels(deltaSec) - 1;
						drawDivider(canvas, left, 0);
					} else if (deltaSec < 0)
						width = sh.duration - Math.abs(deltaSec);
					isFirst = false;
				}
				int tmpWidth = secondsToPixels(width);
				// Only items that overlap the window are drawn, but off-screen items still advance
				// left, so later positions stay correct.
				if (left + tmpWidth > scrollX && left < scrollX + screenWidth) {
					if (visibleStart == -1) {
						visibleStart = left;
					}
					ItemViewHolder holder = (ItemViewHolder) itemView.getTag();
					holder.titleView.setText(sh.title);
					holder.titleView.setTextColor(Color.WHITE);
					holder.recordButton.setVisibility(AboutTVActivity.findExtSchedule(sh, extSchedules) == null ? View.GONE : View.VISIBLE);
					holder.remindButton.setVisibility(reminders.isScheduled(sh.programId, sh.startUtc.getMillis()) ? View.VISIBLE : View.GONE);

					TVLinearLayout cont = (TVLinearLayout) itemView;
					// Precedence: the pressed item is highlighted first, then the item containing
					// the now line gets a split fill, and every other item is plain.
					if (touchedX > left && touchedX <= left + tmpWidth) {
						cont.setSelected(true);
						holder.titleView.setTextColor(Color.BLACK);
					} else if (nowMode && nowX > left && nowX <= left + tmpWidth) {
						cont.setSelected(false);
						// TVLinearLayout splits at dividerX - dividerGap in item coordinates; e.g.
						// now at 300 and item left 250 split 50 px in.
						cont.dividerX = timeTitle.getNowX();
						cont.dividerGap = left;
						holder.titleView.setTextColor(Color.BLACK);
					} else {
						cont.setSelected(false);
						cont.dividerX = 0;
						cont.setBackgroundColor(transparentColor);
						holder.titleView.setTextColor(Color.WHITE);
					}

					itemsByEnd.put(left + tmpWidth, sh);
					// The item is laid out one pixel narrower than its slot, which leaves the
					// column at its right edge for the divider line.
					itemView.measure(MeasureSpec.makeMeasureSpec(tmpWidth - 1, MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
					itemView.layout(0, 0, tmpWidth - 1, rowHeight);
					canvas.save();
					canvas.translate(left, 0);
					itemView.draw(canvas);
					canvas.restore();

					drawDivider(canvas, left, tmpWidth);
				}
				left += tmpWidth;
				// Stops once past the right edge of the window and records that edge, so later
				// programmes are not processed.
				if (left > scrollX + screenWidth) {
					visibleEnd = left;
					break;
				}
			}
		}
		// The now line is drawn after all items so it stays on top of them.
		if (timeTitle != null && timeTitle.isNow()) {
			canvas.drawLine(timeTitle.getNowX(), 0, timeTitle.getNowX(), getHeight(), accentPaint);
		}
	}

	@Override public boolean onTouchEvent(MotionEvent event) {
		// Every touch event forces a redraw so the press highlight follows the finger and clears
		// on release.
		invalidate();
		super.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
			touchedX = -1;
		}
		// The detector still receives up events after touchedX is cleared, because onSingleTapUp
		// reads the position from the event itself.
		return gestureDetector.onTouchEvent(event);
	}

    /**
     * Screen width in pixels, set in the constructor and used as the width of the visible window.
     */
    private int screenWidth;
}
