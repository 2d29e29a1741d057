/*
 * Backs a checkbox list of genres in which row 0 is a made-up all genres entry with id
 * Integer.MAX_VALUE and the remaining rows follow the given genres in order. Each checkbox carries
 * its row's GenreItem as tag. GenreCheckListener changes the selected flags on click and posts a
 * GenreRefresher through this adapter's handler to redraw the list. Callers read the choice back
 * through allSelected and selectedIds.
 */
package ru.brivarix.ott.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.brivarix.ott.R;
import ru.brivarix.ott.model.megogo.MegogoGenre;

public final class GenreAdapter extends BaseAdapter {

    /**
     * Created with the adapter, so the adapter must be built on a thread with a Looper, usually
     * the main thread, or this throws.
     */
    Handler handler = new Handler();
    private Context context;

    List<GenreItem> items;

    public GenreAdapter(Context context, boolean allSelected, List<Integer> selectedIds, List<MegogoGenre> genres) {

        this.context = context;

        items = new ArrayList<GenreItem>(genres.size() + 1);

        // Integer.MAX_VALUE marks this entry for GenreCheckListener; a real genre with that id
        // would be treated as the all entry too.
        items.add(new GenreItem(new MegogoGenre(Integer.MAX_VALUE, context.getString(R.string.all_genres)), allSelected));

        // With all selected, selectedIds is not read, and every genre starts unchecked.
        if (allSelected) {
            for (MegogoGenre genre : genres) {
                items.add(new GenreItem(genre, false));
            }
        } else {
            for (MegogoGenre genre : genres) {
                items.add(new GenreItem(genre, selectedIds.contains(genre.id)));
            }
        }

    }

    public boolean allSelected() {
        return items.get(0).selected;
    }

    public List<Integer> selectedIds() {
        List<Integer> ids = new ArrayList<Integer>();

        // Starts at 1 to skip the all entry; for All off, A on, B off, C on, the result is the ids
        // of A and C.
        for (int i = 1; i < items.size(); i++) {
            if (items.get(i).selected) {
                ids.add(items.get(i).id);
            }
        }

        return ids;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the genre id; row 0 returns Integer.MAX_VALUE.
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup viewGroup) {

        if (contentView == null) {
            // A holder, with its one click listener, is made only for new rows; recycled rows
            // reuse both.
            contentView = LayoutInflater.from(context).inflate(R.layout.megogo_genres_listview_item, null);

            contentView.setTag(new GenreViewHolder(contentView));
        }

        GenreItem item = items.get(position);
        GenreViewHolder vh = (GenreViewHolder) contentView.getTag();

        vh.title.setText(item.title);
        vh.checkBox.setChecked(item.selected);
        // The tag is reset on every bind so the reused listener acts on the item now shown in this
        // row.
        vh.checkBox.setTag(item);

        return contentView;

    }

    final class GenreViewHolder {

        // Owning adapter, used by the check listener
        final GenreAdapter adapter = GenreAdapter.this;

        TextView title;
        CheckBox checkBox;

        GenreViewHolder(View view) {

            title = (TextView) view.findViewById(R.id.text_genre_title);

            checkBox = (CheckBox) view.findViewById(R.id.check_genre);
            checkBox.setOnClickListener(GenreCheckListener.create(GenreViewHolder.this));

        }


    }

    final class GenreItem extends MegogoGenre {

        /**
         * Mutable selection flag, written by GenreCheckListener and read on each bind.
         */
        boolean selected = false;

        public GenreItem(MegogoGenre genre, boolean selected) {
            super(genre.id, genre.title);

            this.selected = selected;

        }

    }

}
