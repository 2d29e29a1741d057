/*
 * Public-field holder for a configuration reply: result, code, message and configuration data.
 */
package ru.brivarix.ott.net.responses;

import ru.brivarix.ott.model.megogo.MegogoConfiguration;

public class MegogoConfigResponse {
    public String result;
    public int code;
    public String message;
    public MegogoConfiguration data;
}
