/*
 * Holds one serializable Prosense video: short and full titles, description, projection and
 * field-of-view strings, several links and a paid flag. The two poster fields start with fixed
 * default banner links, and they keep those values whenever nothing assigns them.
 */
package ru.brivarix.ott.model.prosense;

import java.io.Serializable;

public class ProsenseVideoInfo implements Serializable {
    public int id;
    public String title;
    public String title_short;

    public String info;
    public String projection;
    public String back_url;
    public String type;
    public String url;
    public String url30;
    public String fovh, fovv;
    public String poster_lowres = "http://interface.iptv.example/PHP/images/Pack_banners/2x1_20.png";
    public String poster = "http://interface.iptv.example/PHP/images/Pack_banners/3x2_24.png";

    public boolean paid;
}
