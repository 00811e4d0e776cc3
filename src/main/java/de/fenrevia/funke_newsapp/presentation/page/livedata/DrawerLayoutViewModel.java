/*
 * Turns DrawerLayout callbacks into LiveData. Opening and closing are posted as the strings
 * "opened" and "closed" on drawerAction. Each slide offset is forwarded to the activity-scoped
 * MainViewModel, and state changes are ignored.
 */
package de.fenrevia.funke_newsapp.presentation.page.livedata;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class DrawerLayoutViewModel extends ViewModel implements DrawerLayout.DrawerListener {

    /**
     * Raw MutableLiveData, so observers receive untyped values; the only values posted here are
     * the two strings.
     */
    public MutableLiveData drawerAction = new MutableLiveData();

    public DrawerLayoutViewModel() {
        super();
    }

    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
        // The drawer's context must be a FragmentActivity, or the cast throws. A new
        // ViewModelProvider is made on each slide, but it returns the activity's existing
        // MainViewModel instance.
        new ViewModelProvider((FragmentActivity) drawerView.getContext()).get(MainViewModel.class).drawerSlideActionLiveData.postValue(slideOffset);
    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {
        drawerAction.postValue("opened");
    }

    @Override
    public void onDrawerClosed(@NonNull View drawerView) {
        drawerAction.postValue("closed");
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }
}
