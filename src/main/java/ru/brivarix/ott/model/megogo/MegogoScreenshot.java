package ru.brivarix.ott.model.megogo;

import java.io.Serializable;

/**
 * One screenshot of a video in three sizes; Serializable because MegogoVideoInfo holds a list of
 * them.
 */
public class MegogoScreenshot implements Serializable {
    /**
     * Every field must stay Serializable, or serializing a MegogoVideoInfo that holds this fails.
     */
    public String small;
    public String big;
    public String original;
}
