/*
 * Public-field holder for a listing reply: url_onfail beside data, whose videos list holds the
 * video entries.
 */
package ru.brivarix.ott.net.responses;

import java.util.List;

import ru.brivarix.ott.model.prosense.ProsenseVideoInfo;

public class ProsenseVideoListResponse {
    public String url_onfail;
    public Data data;

    public class Data
    {
        public List<ProsenseVideoInfo> videos;
    }
}
