package de.fenrevia.funke_newsapp.presentation.lib.base;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.fenrevia.funke_newsapp.R;

/**
 * The activity's fragment stack: each screen is added to R.id.container on the back stack, tagged
 * and named with its class name, so it can be found and popped to by that name.
 */
public class NABaseActivity extends AppCompatActivity {

    /**
     * True only between onResume and onPause.
     */
    private boolean activityResumed = false;

    @Override
    protected void onResume() {
        super.onResume();
        activityResumed = true;
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so nothing run while pausing sees the activity as resumed.
        activityResumed = false;
        super.onPause();
    }

    public boolean isActivityResumed() {
        return activityResumed;
    }

    public void openFragment(Fragment fragment) {
        addFragment(getSupportFragmentManager().beginTransaction(), fragment);
    }

    public void openFragmentRightInLeftOut(Fragment fragment) {
        addFragment(getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.trans_right_in, R.anim.trans_left_out, R.anim.trans_left_in, R.anim.trans_right_out), fragment);
    }

    public void openFragmentBottomInBottomOut(Fragment fragment) {
        addFragment(getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.trans_bottom_in, R.anim.trans_bottom_out, R.anim.trans_bottom_in, R.anim.trans_bottom_out), fragment);
    }

    public void openFragmentBottomTopInBottomOut(Fragment fragment) {
        addFragment(getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.trans_bottom_in, R.anim.trans_top_out, R.anim.trans_top_in, R.anim.trans_bottom_out), fragment);
    }

    private void addFragment(FragmentTransaction transaction, Fragment fragment) {
        // The same name serves as tag and as back stack name, which getTopFragment relies on. Two
        // screens of one class share it, so lookups by name cannot tell them apart.
        String tag = fragment.getClass().getName();
        // commitAllowingStateLoss lets a screen open after the state was saved. The addition may
        // then be lost if the activity is recreated.
        transaction.add(R.id.container, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    /**
     * The fragment of the newest back stack entry, or null when the stack is empty.
     */
    public Fragment getTopFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        if (count == 0) {
            return null;
        }
        return fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(count - 1).getName());
    }

    /**
     * Pops every screen above the newest one tagged with the given name.
     */
    public void popToFragment(String tag) {
        // Flag 0 keeps the named entry itself. Nothing is popped when no entry has that name.
        getSupportFragmentManager().popBackStack(tag, 0);
    }

    public void goBack() {
        // The pop is queued and runs on a later pass of the main thread, not before this returns.
        getSupportFragmentManager().popBackStack();
    }
}
