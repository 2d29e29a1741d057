/*
 * Pages through the programme of one channel per page. onCreate picks the channel list by
 * EXTRA_TV_KIND and takes the SelectedDay.ONE schedule map from the application's resource
 * manager. Both go into fields that ChannelPagerAdapter reads, so they must be set before the
 * adapter is attached. Each page looks up its channel's stationId in the map and shows either a
 * list of ProgrammeAdapter rows or a no-programme text. The title follows the page shown.
 */
package ru.brivarix.ott.ui.smart;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.List;
import java.util.Map;

import ru.brivarix.ott.BeelineApplication;
import ru.brivarix.ott.R;
import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.controller.ProgrammCache;
import ru.brivarix.ott.net.KindOfTV;
import ru.brivarix.ott.net.data.DataChannel;
import ru.brivarix.ott.net.data.DataManifest2;
import ru.brivarix.ott.net.data.DataShedule;
import ru.brivarix.ott.ui.LifecycleActivity;

/**
 * Today's programme of one channel per page; swiping moves to the next channel. EXTRA_POSITION is
 * the first page. The pages follow the guide's rows: every channel of the manifest list for home
 * TV, only the playable ones for mobile TV (EXTRA_TV_KIND).
 */
public class TVActivity extends LifecycleActivity {
    public static final String EXTRA_POSITION = "TVActivity.EXTRA_POSITION";
    public static final String EXTRA_TV_KIND = "TVActivity.EXTRA_TV_KIND";

    /**
     * Start times print as hours and minutes on a 24-hour clock, for example 19:05.
     */
    private static final DateTimeFormatter TIME = DateTimeFormat.forPattern("HH:mm");

    private List<DataChannel> channels;
    private Map<Integer, List<DataShedule>> schedules;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_pager_layout);
        KindOfTV kind = (KindOfTV) getIntent().getSerializableExtra(EXTRA_TV_KIND);
        // MobileTV keeps only the manifest channels that filterChannelsByMap with true allows
        // against the resource manager's channels. Any other kind, or a missing extra (null), gets
        // every manifest channel.
        channels = kind == KindOfTV.MobileTV
                ? DataManifest2.getInstance().filterChannelsByMap(SimpleResourceManager.getInstance(this).channels, true)
                : DataManifest2.getInstance().getChannels();
        // The map is keyed by stationId, as instantiateItem reads it.
        schedules = ((BeelineApplication) getApplication()).getResourceManager().getScheduleMap(ProgrammCache.SelectedDay.ONE);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ChannelPagerAdapter());
        // Keeps the title in step with the channel as the user swipes.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTitle(channels.get(position).name);
            }
        });
        // A missing extra gives 0. An out-of-range value, for example 5 with 3 channels, leaves
        // the pager on page 0 and sets no channel title here.
        int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        if (position >= 0 && position < channels.size()) {
            // onPageSelected reports only a change of page, so for position 0 it would not fire.
            // Setting the title here covers that case.
            pager.setCurrentItem(position, false);
            setTitle(channels.get(position).name);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private final class ChannelPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // One page per channel of the list chosen in onCreate.
            return channels.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A channel with no key in the map, or with an empty list, gets the no-programme text
            // instead of an empty list.
            List<DataShedule> list = schedules.get(channels.get(position).stationId);
            View page;
            if (list == null || list.isEmpty()) {
                TextView empty = new TextView(TVActivity.this);
                empty.setText(R.string.lay_no_programme);
                page = empty;
            } else {
                ListView listView = new ListView(TVActivity.this);
                listView.setAdapter(new ProgrammeAdapter(list));
                page = listView;
            }
            // The page must be added to the container here. destroyItem removes this same view,
            // and isViewFromObject depends on the page itself being the returned key.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view as its key, so an identity check is enough.
            return view == object;
        }
    }

    private final class ProgrammeAdapter extends ArrayAdapter<DataShedule> {
        ProgrammeAdapter(List<DataShedule> list) {
            super(TVActivity.this, R.layout.channel_schedule_item, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused: only a null convertView is inflated, and both texts are rewritten
            // for every position.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.channel_schedule_item, parent, false);
            }
            DataShedule schedule = getItem(position);
            ((TextView) convertView.findViewById(R.id.text_time)).setText(TIME.print(schedule.startUtc));
            ((TextView) convertView.findViewById(R.id.text_name)).setText(schedule.title);
            return convertView;
        }
    }
}
