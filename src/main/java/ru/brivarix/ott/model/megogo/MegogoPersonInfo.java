/*
 * Holds a richer person record with the original name, avatar and id; its type is compared with
 * MegogoPerson's constants.
 */
package ru.brivarix.ott.model.megogo;

public class MegogoPersonInfo {
    public String name_original;
    public MegogoAvatar avatar;
    public int id;
    public String name;
    public String type;
}
