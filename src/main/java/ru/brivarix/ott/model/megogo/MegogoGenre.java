/*
 * Holds a genre's id and title, and can be created empty or with both values set.
 */
package ru.brivarix.ott.model.megogo;

public class MegogoGenre {
    public int id;
    public String title;

    public MegogoGenre() {
    }

    public MegogoGenre(int id, String title) {
        this.id = id;
        this.title = title;
    }
}
