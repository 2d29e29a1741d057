/*
 * Public-field holder for an episodes reply: result, code, message and a list of episodes in data.
 */
package ru.brivarix.ott.net.responses;

import java.util.List;

import ru.brivarix.ott.model.megogo.MegogoEpisode;

public class MegogoVideoEpisodesResponse {

    public String result;
    public int code;
    public String message;
    public List<MegogoEpisode> data;
}
