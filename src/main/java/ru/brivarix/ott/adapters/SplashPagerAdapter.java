/*
 * Pages a fixed list of prebuilt splash views in a ViewPager and starts a page's animation each
 * time the pager instantiates that page. setActivity must be called before any page is
 * instantiated, because it creates the SplashAnimator used by pages 0, 2 and 3 and sets the
 * activity used by page 1. ViewPager instantiates neighbouring pages ahead of display, so an
 * animation can start before its page is on screen.
 */
package ru.brivarix.ott.adapters;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

import ru.brivarix.ott.ui.SplashActivity;
import ru.brivarix.ott.ui.SplashAnimator;

public final class SplashPagerAdapter extends PagerAdapter {

    private List<View> pages;
    private SplashActivity activity;
    private SplashAnimator helper;

    public SplashPagerAdapter(List<View> pages) {
        this.pages = pages;
    }

    public void setActivity(SplashActivity activity) {
        this.activity = activity;
        // Replaced on every call, so a later setActivity call swaps both the activity and the
        // animator for pages instantiated afterwards.
        helper = new SplashAnimator(activity);
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

    @Override
    public void finishUpdate(View arg0) {

    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(View collection, int position) {
        View currentView = pages.get(position);

        ((ViewPager) collection).addView(currentView, 0);

        // Position 2 uses the Splash4 animation and position 3 the Splash3 one; positions beyond 3
        // get no animation.
        switch (position) {
            case 0:
                helper.startSplash1Animation(currentView);
                break;

            case 1:
                SplashAnimator.startLogoAnimations(activity);
                break;

            case 2:
                helper.startSplash4Animation(currentView);
                break;

            case 3:
                helper.startSplash3Animation();
                break;

            default:
                break;
        }


        return currentView;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself, so equality is enough to match a view to
        // its page.
        return arg0.equals(arg1);
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {

    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved, and restoreState ignores what it gets.
        return null;
    }

    @Override
    public void startUpdate(View arg0) {

    }

}
