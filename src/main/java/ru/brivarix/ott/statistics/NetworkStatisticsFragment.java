/*
 * Lists every stored network session row in a list screen. A CursorLoader queries the statistics
 * provider, and the resulting cursor is handed to a CursorAdapter. That adapter inflates one row
 * layout per record and fills it through a cached view holder. onCreateView must create the
 * adapter before it starts the loader, because onLoadFinished writes straight into that adapter.
 */
package ru.brivarix.ott.statistics;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import ru.brivarix.ott.R;

public class NetworkStatisticsFragment extends ListFragment implements LoaderManager.LoaderCallbacks {

	private NetworkStatisticsAdapter adapter;

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A null projection and a null selection return all columns of all rows, sorted by _id in
        // ascending order, so the oldest sessions appear first.
        return new CursorLoader(
                getActivity(), StatisticsContentProvider.contentUri,
                null, null, null, "_id");
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);

		// The adapter starts with no cursor, and the rows appear only once onLoadFinished supplies
		// one.
		adapter = new NetworkStatisticsAdapter(this.getActivity(), null);
		setListAdapter(adapter);
		// Loader id 0 is the only loader here. If a loader with that id already exists when the
		// view is recreated, it is reused and its existing data is delivered again.
		getLoaderManager().initLoader(0, null, this);

		return root;
	}

	@Override
	public void onLoadFinished(Loader loader, Object newCursor) {
		// changeCursor swaps in the new result and closes the previous cursor.
		adapter.changeCursor((Cursor) newCursor);
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	static final class NetworkStatisticsAdapter extends CursorAdapter {

		/**
		 * Looks up the ten row TextViews once per inflated row, so that rebinding a recycled row
		 * skips the findViewById calls.
		 */
		static final class StatisticsViewHolder {

			/**
			 * This one formatter is static and shared by all holders. format receives a long and
			 * treats it as epoch milliseconds.
			 */
			private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm:ss");

			private TextView networkTypeView;
			private TextView startTimeView;
			private TextView endTimeView;
			private TextView startBytesView;
			private TextView endBytesView;
			private TextView bytesView;
			private TextView sessionClosedView;
			private TextView uploadedView;
			private TextView sourceOpenView;
			private TextView sourceCloseView;

			public StatisticsViewHolder(View itemView) {
				networkTypeView = (TextView) itemView.findViewById(R.id.text_network_type);
				startTimeView = (TextView) itemView.findViewById(R.id.text_start_time);
				endTimeView = (TextView) itemView.findViewById(R.id.text_end_time);
				startBytesView = (TextView) itemView.findViewById(R.id.text_start_bytes);
				endBytesView = (TextView) itemView.findViewById(R.id.text_end_bytes);
				bytesView = (TextView) itemView.findViewById(R.id.text_bytes);
				sessionClosedView = (TextView) itemView.findViewById(R.id.text_is_session_closed);
				uploadedView = (TextView) itemView.findViewById(R.id.text_is_uploaded);
				sourceOpenView = (TextView) itemView.findViewById(R.id.text_source_open);
				sourceCloseView = (TextView) itemView.findViewById(R.id.text_source_close);
			}

			public final void bindCursor(Cursor cursor) {
				// Only ConnectivityManager.TYPE_MOBILE is labelled 3g, and every other stored type
				// value is shown as Wifi.
				if (cursor.getInt(cursor.getColumnIndex("NetworkType")) == ConnectivityManager.TYPE_MOBILE) {
					networkTypeView.setText("NetworkType 3g");
				} else {
					networkTypeView.setText("NetworkType Wifi");
				}

				long startTime = cursor.getLong(cursor.getColumnIndex("StartTime"));
				startTimeView.setText("StartTime " + dateFormat.format(startTime));

				long endTime = cursor.getLong(cursor.getColumnIndex("EndTime"));
				// EndTime stays at its default of 0 until the session is closed, so an open
				// session shows only the bare label.
				if (endTime > 0) {
					endTimeView.setText("EndTime " + dateFormat.format(endTime));
				} else {
					endTimeView.setText("EndTime");
				}

				long startBytes = cursor.getLong(cursor.getColumnIndex("StartBytes"));
				long endBytes = cursor.getLong(cursor.getColumnIndex("EndBytes"));
				startBytesView.setText("StartBytes " + startBytes);
				// EndBytes is 0 while the session is open, so no difference is shown. For example,
				// a closed row with StartBytes 1000 and EndBytes 4500 displays Bytes 3500.
				if (endBytes > 0) {
					endBytesView.setText("EndBytes " + endBytes);
					bytesView.setText("Bytes " + (endBytes - startBytes));
				} else {
					endBytesView.setText("EndBytes");
					bytesView.setText("Bytes");
				}
				
				// The two flags are stored as the integers 0 and 1, and any value other than 1
				// reads as no.
				if (cursor.getShort(cursor.getColumnIndex("IsSessionClosed")) == 1) {
                    sessionClosedView.setText("IsSessionClosed yes");
                } else {
                	sessionClosedView.setText("IsSessionClosed no");
                }

                if (cursor.getShort(cursor.getColumnIndex("IsUploaded")) == 1) {
                    uploadedView.setText("IsUploaded yes");
                } else {
                	uploadedView.setText("IsUploaded no");
                }
                
                sourceOpenView.setText("SourceOpen " + cursor.getString(cursor.getColumnIndex("SourceOpen")));
                sourceCloseView.setText("SourceClose " + cursor.getString(cursor.getColumnIndex("SourceClose")));
			}

		}

		/**
		 * The cursor argument is not used, and the adapter is built with a null cursor and the
		 * auto-requery flag set to true.
		 */
		public NetworkStatisticsAdapter(Context context, Cursor c) {
			super(context, null, true);
		}

		@Override
		public final void bindView(View view, Context context, Cursor cursor) {
			((StatisticsViewHolder) view.getTag()).bindCursor(cursor);
		}

		@Override
		public final View newView(Context context, Cursor cursor, ViewGroup parent) {
			// The parent is passed only for layout parameters, with attachToRoot set to false,
			// because the ListView attaches the row itself.
			View result = LayoutInflater.from(context).inflate(R.layout.network_statistics, parent, false);
			result.setTag(new StatisticsViewHolder(result));
			return result;
		}

	}

}
