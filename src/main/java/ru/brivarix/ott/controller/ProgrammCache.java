/*
 * Caches each day's parsed TV listings keyed by that day's start date, and provides the
 * SelectedDay enum for eight consecutive viewing days from the current day. Each call works out
 * the key again from SelectedDay.getDate, so a listing cached for a date is found under whichever
 * day maps to that date now: after the 06:00 rollover, yesterday's TWO entry is found as ONE.
 * Lookups by station, and a per-station map of schedules, are built from the cached
 * ListingsHandler. Label helpers turn a day into "today", "tomorrow" or a weekday name from
 * resources.
 */
package ru.brivarix.ott.controller;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.MutableDateTime;

import ru.brivarix.ott.R;
import ru.brivarix.ott.net.data.DataShedule;
import ru.brivarix.ott.net.data.ListingsHandler;
import ru.brivarix.ott.net.data.StationListing;

/**
 * Listing cache keyed by the start date of each SelectedDay; map access is guarded by lock.
 */
public final class ProgrammCache 
{
	/**
	 * Keys are fresh instances from getDate and are never changed after insertion, so their hash
	 * stays stable.
	 */
	private Map<MutableDateTime,ListingsHandler> entries;
	
	private final Object lock = new Object();
	
	/**
	 * A day's ordinal is its offset in days from the current day.
	 */
	public enum SelectedDay
    {
        ONE,
        TWO,
        THREE,
        FOO,
        FIVE,
        SIX,
        SEVEN,
        EIGHT;

        // the day starts at 06:00, so earlier hours belong to the previous day
        public MutableDateTime getDate()
		{
        	MutableDateTime now = MutableDateTime.now();
			int hour = now.getChronology().hourOfDay().get(now.getMillis());
		
			// Example: at 03:00 on the 10th the base becomes the 9th, so ONE starts on the 9th at
			// 06:00 and THREE on the 11th at 06:00.
			if(hour <6) now.addDays(-1);
		
			now.setTime(6, 0, 0, 0);

        	now.addDays(this.ordinal());
        	
            return now;
        }
        /**
         * Uses the plain calendar date with no 06:00 shift and returns the day of the month: on
         * the 31st, TWO returns 1.
         */
        public int getDayInt() {
            int addDays = this.ordinal();
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            calendar.add(java.util.Calendar.DATE, addDays);
            return calendar.get(java.util.Calendar.DATE);
        }
		
        /**
         * Joda's ISO day of week runs from 1 (Monday) to 7 (Sunday), so the array is read with
         * index 0 for Monday through 6 for Sunday.
         */
        private String getDayName(Context c, SelectedDay day)
        {
            MutableDateTime date = day.getDate();
            int dayOfWeek = date.getChronology().dayOfWeek().get(date.getMillis());
            String[] resources = c.getResources().getStringArray(R.array.days_of_the_week);
            
            return resources[dayOfWeek == 0 ? 6 : dayOfWeek-1];
        }
		
        public String getSimpleTimeName(Context c)
        {
        	return getSimpleTimeName(c, this);
        }
        
		/**
		 * The first three days get relative words and the rest get weekday names; each result ends
		 * with ", " for prefixing a time.
		 */
		public String getSimpleTimeName(Context c, SelectedDay day)
		{
            switch (day) {
                case ONE:
                    return c.getString(R.string.day_today) + ", ";
                case TWO:
                    return c.getString(R.string.day_tomorrow_text) + ", ";
                case THREE:
                    return c.getString(R.string.day_after_tomorrow_text) + ", ";
                default:
                    return getDayName(c, day) + ", ";
            }		
		}
		
        public String getSimpleDayName(Context c) 
        {
            String dayName = getDayName(c, this);
            switch (this) {
                case ONE:
                    return c.getString(R.string.day_today);
                case TWO:
                    return c.getString(R.string.day_tomorrow_text);
                case THREE:
                    return c.getString(R.string.day_after_tomorrow_text);
                default:
                    return dayName;
            }
        }
        
        /**
         * Unlike the other helpers, THREE gets its weekday name here, and TWO fills its weekday
         * into the "tomorrow" template.
         */
        public String getDayString(Context c)
        {
            String dayName = getDayName(c, this);
            switch (this) {
                case ONE:
                    return c.getString(R.string.day_today);
                case TWO:
                    return c.getString(R.string.day_tomorrow, dayName);
                default:
                    return dayName;
            }
        }	
        
        /**
         * The month index is used directly as an index into the array, so its valid range is set
         * by that resource.
         */
        public String getMonthName(Context c, int month)
        {
        	return c.getResources().getStringArray(R.array.month)[month];
        }
        
        /**
         * Returns null after EIGHT, and previous returns null before ONE, so callers can stop at
         * the edges.
         */
        public SelectedDay next()
        {
        	SelectedDay[] days = SelectedDay.values();
            if (this.ordinal() == days.length - 1) return null;
        	return days[this.ordinal() + 1];
        }
        
        public SelectedDay previous()
        {
        	SelectedDay[] days = SelectedDay.values();
        	if (this.ordinal() == 0) return null;
            return days[this.ordinal() - 1];
        }
        
        /**
         * Finds the first day whose start is after the given date. The index is shifted back by one, so a
         * match on ONE yields null.
         */
        public static SelectedDay valueOf(DateTime date)
        {
            MutableDateTime dateTime = new MutableDateTime(date);

            int index = -1;
            
            SelectedDay[] days = SelectedDay.values();
            
            // Example: a date between the starts of THREE and FOO first matches FOO (index 3), and
            // the result is THREE; a date after EIGHT's start matches nothing and gives null.
            for (int i = 0; i < days.length; i++) {
                SelectedDay day = days[i];
                if (day.getDate().isAfter(dateTime))
                {
                    index = i-1;
                    break;
                }
            }

            return index >= 0 && index < 8 ? SelectedDay.values()[index] : null;
        }
    }
	
	public ProgrammCache()
	{
		entries = new HashMap<>(7);
	}

	public void clear()
	{
		synchronized(lock)
		{
			entries.clear();
		}
	}
	
	public void put(SelectedDay day, ListingsHandler entry)
	{
		synchronized(lock)
		{
			// The key is the day's start date at the moment of the call.
			entries.put(day.getDate(), entry);
		}
	}

	public boolean contains(SelectedDay day)
	{
		synchronized(lock)
		{
			return entries.containsKey(day.getDate());
		}
	}
	
	public ListingsHandler get(SelectedDay day)
	{
		synchronized(lock)
		{
			return entries.get(day.getDate());
		}
	}
	
	/**
	 * Only the map read is locked; the station list is scanned outside the lock, and the first
	 * listing with a matching id is returned.
	 */
	public StationListing findEntry(int stationID, SelectedDay day)
	{
		ListingsHandler entry;
		
		synchronized(lock)
		{
			entry = entries.get(day.getDate());
		}
		
		if(entry != null)
		{
			for(StationListing data : entry.stations)
			{
				if(data.stationId == stationID)
				{
					return data;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Gives an empty map when the day is not cached; if a station id appears twice, the later list
	 * replaces the earlier one.
	 */
	public Map<Integer, List<DataShedule>> getSchedules(SelectedDay day)
	{
		ListingsHandler listingsHandler = get(day);
		Map<Integer, List<DataShedule>> result = new HashMap<Integer, List<DataShedule>>();
		
		if(listingsHandler != null)
		{
			for (StationListing item : listingsHandler.stations)
			{
				result.put(item.stationId, item.schedules);
			}
		}
		
		return result;
	}

}
