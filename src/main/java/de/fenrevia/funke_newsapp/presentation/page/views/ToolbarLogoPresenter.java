/*
 * Click handler for the toolbar logo: a tap posts the toolbar refresh state to the activity-scoped
 * MainViewModel, and observers such as ToolbarLogo switch to their loading display.
 */
package de.fenrevia.funke_newsapp.presentation.page.views;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import de.fenrevia.funke_newsapp.presentation.page.livedata.MainViewModel;

public class ToolbarLogoPresenter implements View.OnClickListener {

    private final FragmentActivity context;

    public ToolbarLogoPresenter(final FragmentActivity context) {
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        MainViewModel mainViewModel = new ViewModelProvider(context).get(MainViewModel.class);
        // postValue hands the value to the main thread, so this also works when called from
        // another thread.
        mainViewModel.refreshPageActionLiveData.postValue(MainViewModel.refreshStateToolbar);
    }
}
