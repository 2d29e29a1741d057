/*
 * Public-field holder for a video info reply: result, code, message and video details.
 */
package ru.brivarix.ott.net.responses;

import ru.brivarix.ott.model.megogo.MegogoVideoInfo;

public class MegogoVideoInfoResponse {
    public String result;
    public int code;
    public String message;
    public MegogoVideoInfo data;

}
