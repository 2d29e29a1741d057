/*
 * Public-field holder for a paged video list reply, with limit, total and offset beside the videos
 * in its inner Data class.
 */
package ru.brivarix.ott.net.responses;

import java.util.List;

import ru.brivarix.ott.model.megogo.MegogoVideo;

public class MegogoVideoListResponse {
    public String result;
    public int code;
    public String message;
    public Data data;

    @Override
    public String toString() {
        return "result " + result + " message " + message + " code " + code + " data size" + (data == null || data.video_list == null ? 0 : data.video_list.size());
    }

    public class Data{
        public int limit;
        public int total;
        public int offset;
        public List<MegogoVideo> video_list;
    }
}
