/*
 * Redraws a GenreAdapter through notifyDataSetChanged; GenreCheckListener posts one after each
 * change to the selection.
 */
package ru.brivarix.ott.adapters;

final class GenreRefresher implements Runnable {

    private final GenreAdapter adapter;

    private GenreRefresher(GenreAdapter adapter) {
        this.adapter = adapter;
    }

    public static Runnable create(GenreAdapter adapter) {
        return new GenreRefresher(adapter);
    }

    @Override
    public void run() {
        adapter.notifyDataSetChanged();
    }

}
