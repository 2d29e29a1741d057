/*
 * Public-field holder for a video details reply: url_onfail beside data, which wraps a single
 * video.
 */
package ru.brivarix.ott.net.responses;

import ru.brivarix.ott.model.prosense.ProsenseVideoInfo;

public class ProsenseVideoInfoResponse {
    public String url_onfail;
    public Data data;

    public class Data
    {
        public ProsenseVideoInfo video;
    }
}
