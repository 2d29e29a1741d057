/*
 * Shows a three-page tablet intro as full-screen images in a ViewPager, with an underline
 * indicator that follows the pager and one button that either moves to the next page or finishes.
 * onCreate wires the pager, adapter, indicator and page listener. The page listener and onClick
 * both compare the current position with the adapter's last index, so the button text and its
 * action switch together on the final page. When the launching intent carries the "first_time"
 * extra, back is ignored, and finishing from the last page also starts MainActivity with the
 * START_PROSENSE action.
 */
package ru.brivarix.ott.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewpagerindicator.UnderlinePageIndicator;

import ru.brivarix.ott.R;

public class ProsenseIntroActivityTablet extends AppCompatActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private ImagePagerAdapter adapter;
    private TextView nextButton;


    /**
     * The adapter must be set on the pager before the indicator is attached to it. The page
     * listener is added last and fires only on later page changes, so the first page keeps the
     * button text from the layout.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prosense_intro);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        nextButton = (TextView) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        adapter = new ImagePagerAdapter(this, getPageImages());
        viewPager.setAdapter(adapter);
        UnderlinePageIndicator indic = (UnderlinePageIndicator) findViewById(R.id.indicator);
        indic.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(pageListener);
    }

    @Override
    public void onBackPressed() {
        // While "first_time" is present, back does nothing, so the intro can only be left through
        // the button on the last page.
        if (!getIntent().hasExtra("first_time"))
            super.onBackPressed();
    }

    public int[] getPageImages() {
        return new int[]{
                R.drawable.prosense_intro_tablet_0,
                R.drawable.prosense_intro_tablet_1,
                R.drawable.prosense_intro_tablet_2
        };
    }

    private ViewPager.OnPageChangeListener pageListener  = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // With three images the last index is 2. Position 2 shows the go-to-videos text, and
            // positions 0 and 1 show the next text.
            if ((adapter.getCount() - 1) == position) {
                nextButton.setText(R.string.prosense_go_to_videos);
            } else {
                nextButton.setText(R.string.next);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void onClick(View v) {
        // Uses the same last-index check as the page listener, so the label and the action stay in
        // step.
        if ((adapter.getCount() - 1) == viewPager.getCurrentItem()) {
            // Only a first-time launch opens MainActivity; otherwise the intro just closes.
            if (getIntent().hasExtra("first_time")) {
                Intent intent = new Intent(this, MainActivity.class).setAction("ru.brivarix.ott.actions.START_PROSENSE");
                startActivity(intent);
            }
            finish();
        } else {
            // Smooth-scrolls one page forward, and onPageSelected then updates the label.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        }
    }

    final class ImagePagerAdapter extends PagerAdapter {

        private int[] images;
        private Context context;

        private ImagePagerAdapter(Context context, int[] images) {
            this.context = context;
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            // Each page builds a new ImageView from the drawable id at its position. destroyItem
            // removes it again, so only the pages the pager keeps hold views.
            imageView.setImageDrawable(viewPager.getResources().getDrawable(images[position]));
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
