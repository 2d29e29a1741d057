/*
 * Holds a poster's links in three sizes. It is Serializable because MegogoVideo, which embeds it,
 * is serialized together with it.
 */
package ru.brivarix.ott.model.megogo;

import java.io.Serializable;

public class MegogoImage implements Serializable {
    public String small;
    public String big;
    public String original;
}
