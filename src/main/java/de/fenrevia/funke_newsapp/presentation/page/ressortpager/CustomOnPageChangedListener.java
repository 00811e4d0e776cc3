/*
 * Reacts to page changes of the ressort ViewPager owned by RessortPagerFragment, reading that
 * fragment's adapter field directly. When a page is selected, every page's presenter is detached
 * first. The selected page then gets a full presenter attach, or, if it was attached within the
 * refresh interval, only its LiveData observers are registered again. The time of each full attach
 * is kept per position in lastAttachTimes. Page tracking is sent two seconds after selection, and
 * a swipe event is sent whenever the pager starts settling.
 */
package de.fenrevia.funke_newsapp.presentation.page.ressortpager;

import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.presentation.page.ressort.RessortFragment;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

class CustomOnPageChangedListener implements ViewPager.OnPageChangeListener {

    private final RessortPagerFragment ressortPagerFragment;

    /**
     * Maps page position to the wall-clock milliseconds of that page's last full presenter attach;
     * entries are overwritten but never removed.
     */
    private Map<Integer, Long> lastAttachTimes = new HashMap<>();

    CustomOnPageChangedListener(RessortPagerFragment ressortPagerFragment, FragmentActivity activity) {
        this.ressortPagerFragment = ressortPagerFragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        attachFragmentAndLoad(position);
        // Runs 2000 ms later on a Handler for the calling thread's looper; trackPage reads the
        // title at the captured position at that time, even if the user has moved on.
        new Handler().postDelayed(() -> {
            trackPage(position);
        }, 2000);

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Sent each time the pager enters the settling state, so one swipe event per settle.
        if (state == ViewPager.SCROLL_STATE_SETTLING) {
            Bundle params = new Bundle();
            params.putString("swipe", "ressortPager");
            App.getComponent().getDataModule().getTrackingRepository().trackEvent("RessortPagerScreen", "swipe", params);
        }
    }

    private void trackPage(int position) {
        // The title is null-checked before toString; the adapter returns "" for a position past
        // its data, so such a position tracks an empty title.
        if (ressortPagerFragment.viewPagerAdapter != null && ressortPagerFragment.viewPagerAdapter.getPageTitle(position) != null) {
            String currentPageTitle = ressortPagerFragment.viewPagerAdapter.getPageTitle(position).toString();
            App.getComponent().getDataModule().getTrackingRepository()
                    .trackRessort(currentPageTitle);
        }
    }

    private void attachFragmentAndLoad(int position) {
        // Detaching every page first leaves at most one attached presenter after a selection: the
        // one at this position, if its fragment exists.
        detachAllRessortPagerFragmentPresenters();
        RessortFragment fragment;
        if (!lastAttachTimes.containsKey(position) || shouldReattachRessort(position)) {
            //not attached yet or attached too long ago: attach the presenter and remember when
            fragment = getFragmentAtPosition(position);
            if (fragment != null) {
                fragment.attachPresenter();
                // The time is stored only when a fragment was found, so a position whose fragment
                // is not created yet gets a full attach again on the next selection.
                lastAttachTimes.put(position, new Date().getTime());
            }
        } else {
            //attached recently: only register the observers again
            fragment = getFragmentAtPosition(position);
            if (fragment != null)
                fragment.initLiveDataObservers();
        }
    }

    private RessortFragment getFragmentAtPosition(int position) {
        // Bounds-checked against getCount; the map lookup can still return null for a page whose
        // fragment was never created or was destroyed.
        if (ressortPagerFragment.viewPagerAdapter != null && ressortPagerFragment.viewPagerAdapter.getCount() > position) {
            return ressortPagerFragment.viewPagerAdapter.getFragmentAtPosition(position);
        }
        return null;
    }

    private void detachAllRessortPagerFragmentPresenters() {
        if (ressortPagerFragment.viewPagerAdapter != null) {
            for (int i = 0; i < ressortPagerFragment.viewPagerAdapter.getCount(); i++) {
                if (ressortPagerFragment.viewPagerAdapter.getFragmentAtPosition(i) != null) {
                    ressortPagerFragment.viewPagerAdapter.getFragmentAtPosition(i).detachPresenter();
                }
            }
        }
    }

    private boolean shouldReattachRessort(int position) {
        boolean shouldReattach = true;
        if (lastAttachTimes.containsKey(position)) {
            long now = new Date().getTime();
            long then = lastAttachTimes.get(position);
            long diff = now - then;
            // toMinutes truncates. For example, with a 5-minute interval a gap of 299999 ms gives
            // 4 and keeps the attach, while 300000 ms gives 5 and forces a reattach.
            int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(diff);
            shouldReattach = minutes >= RessortFragment.RESSORTS_REFRESH_INTERVAL_MINUTES;
        }
        return shouldReattach;
    }
}
