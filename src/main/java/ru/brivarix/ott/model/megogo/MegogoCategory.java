/*
 * Holds one catalogue category: its numeric id, its title and the ids of the genres it groups.
 */
package ru.brivarix.ott.model.megogo;

public class MegogoCategory {
    public int id;
    public String title;
    public int[] genres;
}
