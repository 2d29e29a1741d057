/*
 * Holds the links to a person's avatar image, with one public string field for each size variant.
 */
package ru.brivarix.ott.model.megogo;

public class MegogoAvatar {
    public String image_original;
    public String image_130x2000;
    public String image_185x185;
    public String image_240x240;
    public String image_360x360;
    public String image_540x2000;
}
