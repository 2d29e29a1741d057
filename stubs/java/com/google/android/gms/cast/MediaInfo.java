// Stand-in for Google Play services Cast's MediaInfo: the media sent to a cast device, named by its
// content id (the stream URL).
package com.google.android.gms.cast;

public final class MediaInfo {

    private final String contentId;

    public MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }
}
