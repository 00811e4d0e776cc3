/*
 * Supplies one RessortFragment per item of data, with page titles, ids and the first-page flags
 * taken from that list. setData replaces the list and notifies the pager.
 */
package de.fenrevia.funke_newsapp.presentation.page.ressortpager;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import de.fenrevia.funke_newsapp.presentation.model.ressort.RessortItemViewModel;
import de.fenrevia.funke_newsapp.presentation.page.ressort.RessortFragment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps its own position-to-fragment map because the state adapter does not expose its fragments;
 * the map is filled only when getItem creates a fragment and loses it when the page is destroyed.
 */
public class RessortPagerAdapter extends FragmentStatePagerAdapter {
    private final Map<Integer, RessortFragment> fragmentMap = new HashMap<>();
    /**
     * Null until setData is called; getCount treats null as zero pages.
     */
    private List<RessortItemViewModel> data;

    RessortPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    void setData(List<RessortItemViewModel> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {

        // The base adapter calls this only for positions below getCount, when a page fragment has
        // to be created.
        RessortItemViewModel ressort = data.get(position);

        // True only on the first page and only when more than one page exists: size 3 at position
        // 0 gives true, size 1 gives false.
        boolean blockViewPagerSwipeSetting = (position == 0 && data.size() > 1);
        boolean showOpenElectronicPaperButton = false;
        boolean showOpenMagazinButton = false;

        if(position == 0) {
            showOpenElectronicPaperButton = true;
            showOpenMagazinButton = true;
        }

        RessortFragment fragment = RessortFragment.Companion.newInstance(ressort.ressortTitle, "",
                ressort.id, blockViewPagerSwipeSetting, showOpenElectronicPaperButton, showOpenMagazinButton);

        // Overwrites any earlier fragment stored for this position.
        fragmentMap.put(position, fragment);

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The two-argument remove deletes the entry only if it still maps to this very object, so
        // a newer fragment put at the same position is kept.
        fragmentMap.remove(position, object);
        super.destroyItem(container, position, object);
    }

    /**
     * Searches only fragments currently in the map, so a ressort whose page was not created
     * returns null; with duplicate bundle ids, HashMap iteration order decides which index is
     * returned.
     */
    public Integer getResortIndexById(String ressortBundleId) {
        Iterator<Map.Entry<Integer, RessortFragment>> it = fragmentMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, RessortFragment> pair = it.next();
            RessortFragment ressortFragment = pair.getValue();
            if (ressortFragment.getRessortBundleId().equals(ressortBundleId))
                return pair.getKey();
        }
        return null;
    }

    @Override
    public int getCount() {
        if (data == null)
            return 0;
        else
            return data.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (data.size() > position)
            return data.get(position).ressortTitle;
        else
            return "";
    }

    String getRessortId(int position) {
        if (data == null || data.isEmpty()) {
            return "";
        } else {
            return data.get(position).id;
        }
    }

    /**
     * Returns null both for an empty or null list and for a position past the end.
     */
    public RessortItemViewModel getDataAtPosition(int position) {
        if (data == null || data.isEmpty()) {
            return null;
        } else {
            if (data.size() - 1 >= position) {
                return data.get(position);
            } else return null;
        }
    }

    public RessortFragment getFragmentAtPosition(int position) {
        return fragmentMap.get(position);

    }

    /**
     * Does nothing when the page's fragment has not been created.
     */
    public void reloadContent(int position) {
        RessortFragment fragmentAtPosition = fragmentMap.get(position);
        if (fragmentAtPosition != null) {
            fragmentAtPosition.reload();
        }
    }
}
