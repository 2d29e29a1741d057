package ru.brivarix.ott.model;

/**
 * One stored programme reminder, a row of the Reminders table. The station id passed to the
 * constructor is dropped, so nothing here can report it later.
 */
public final class PlaybackInfo {
    private long id;
    private int programId;
    private String title;
    private long startTime;
    private long endTime;
    private String stationName;
    private long remindTime;
    private String userLogin;

    /**
     * @param stationId accepted but not stored.
     */
    public PlaybackInfo(long id, int programId, String title, long startTime, long endTime, int stationId, String stationName, long remindTime, String userLogin) {
        this.id = id;
        this.programId = programId;
        this.title = title;
        this.startTime = startTime;
        this.endTime = endTime;
        this.stationName = stationName;
        this.remindTime = remindTime;
        this.userLogin = userLogin;
    }

    public final int getProgramId() {
        return programId;
    }

    /**
     * remindTime is the only field that can change after construction. Every other field keeps
     * its constructor value.
     */
    public final void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
    }

    public final String getTitle() {
        return title;
    }

    public final long getStartTime() {
        return startTime;
    }

    public final String getStationName() {
        return stationName;
    }

    public final long getEndTime() {
        return endTime;
    }

    public final long getRemindTime() {
        return remindTime;
    }

    public final long getId() {
        return id;
    }

    public final String getUserLogin() {
        return userLogin;
    }
}
