/*
 * One shared comparator that sorts DVR entries by startUtc, earliest first.
 */
package ru.brivarix.ott.ui;

import java.util.Comparator;

import ru.brivarix.ott.net.data.DataExtSchedule;

/**
 * Orders DVR entries by start time, earliest first.
 */
final class ScheduleComparator implements Comparator<DataExtSchedule> {
    private static final ScheduleComparator INSTANCE = new ScheduleComparator();

    /**
     * The comparator holds no state, so every caller can use the same instance.
     */
    static ScheduleComparator instance() {
        return INSTANCE;
    }

    @Override
    public int compare(DataExtSchedule first, DataExtSchedule second) {
        return first.startUtc.compareTo(second.startUtc);
    }
}
