package ru.brivarix.ott.model;

/**
 * Holds one playback target. The timezone passed to the constructor is dropped, so nothing here
 * can report it later.
 */
public final class PlaybackInfo {
    private long id;
    private int kind;
    private String url;
    private long length;
    private long end;
    private String title;
    private long startOffset;
    private String token;

    /**
     * @param timezone accepted but not stored.
     */
    public PlaybackInfo(long id, int kind, String url, long length, long end, int timezone, String title, long startOffset, String token) {
        this.id = id;
        this.kind = kind;
        this.url = url;
        this.length = length;
        this.end = end;
        this.title = title;
        this.startOffset = startOffset;
        this.token = token;
    }

    public final int getKind() {
        return kind;
    }

    /**
     * startOffset is the only field that can change after construction. Every other field keeps
     * its constructor value.
     */
    public final void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    public final String getUrl() {
        return url;
    }

    public final long getLength() {
        return length;
    }

    public final String getTitle() {
        return title;
    }

    public final long getEnd() {
        return end;
    }

    public final long getStartOffset() {
        return startOffset;
    }

    public final long getId() {
        return id;
    }

    public final String getToken() {
        return token;
    }
}
