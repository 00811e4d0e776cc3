package de.fenrevia.funke_newsapp.presentation.page.noconnection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.snackbar.Snackbar;

import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseActivity;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.funke_newsapp.util.NetUtils;

/**
 * Offline notice with a retry button. Once the network is back, retry restarts the app when the
 * notice was opened at the start ("should_restart_app"), otherwise it opens the main screen again.
 * The argument "caller" tells BaseActivity what the back button does here.
 */
public class NoConnectionFragment extends BaseFragment {

    private static final String CALLER = "caller";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_no_connection, container, false);
        view.findViewById(R.id.no_connection_retry_button).setOnClickListener(this::retry);
        return view;
    }

    public String getCaller() {
        // This needs arguments to have been set, otherwise requireArguments throws. A missing
        // "caller" gives null.
        return requireArguments().getString(CALLER);
    }

    private void retry(View button) {
        // While the device is still offline, only a short snackbar appears and the notice stays
        // open.
        if (!NetUtils.isNetworkAvailable(requireContext())) {
            Snackbar.make(button, R.string.no_connection_still_offline, Snackbar.LENGTH_SHORT).show();
            return;
        }
        // The host must be a BaseActivity, otherwise this cast fails.
        BaseActivity activity = (BaseActivity) requireActivity();
        // A missing flag reads as false, so the main screen is opened rather than the app
        // restarted.
        if (requireArguments().getBoolean(BaseActivity.SHOULD_RESTART_APP)) {
            activity.restartApp();
        } else {
            activity.openMainFragmentFromNoConnectionFragment();
        }
    }
}
