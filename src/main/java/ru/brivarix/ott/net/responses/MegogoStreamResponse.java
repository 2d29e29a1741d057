/*
 * Public-field holder for a stream reply: result, code, message and the stream in data.
 */
package ru.brivarix.ott.net.responses;

import ru.brivarix.ott.model.megogo.MegogoStream;

public class MegogoStreamResponse {
    public String result;
    public int code;
    public String message;
    public MegogoStream data;
}
