/*
 * Shows the logged-in profile screen: a header with a welcome line and a badge, above a list of
 * account links. The fragment only renders. MyProfileLoggedInPresenter, built in onCreate from the
 * arguments and the activity-scoped MainViewModel, loads data each time onStart attaches it and
 * hands the result back through draw. Taps on list rows reach onClick, because this fragment is
 * the adapter's listener, and are forwarded with the row's id and tag. The presenter then calls
 * back into navigateToWebsite, sendEmail or dialPhoneNumber to open the chosen target.
 */
package de.fenrevia.funke_newsapp.presentation.page.myprofile.loggedin;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseActivity;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.funke_newsapp.presentation.model.myprofile.MyProfileLoggedInViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.funke_newsapp.presentation.page.website.WebsiteFragment;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.LayoutUtils;
import de.fenrevia.funke_newsapp.util.TrackingUtils;

public class MyProfileLoggedInFragment extends BaseFragment implements MyProfileLoggedInView, View.OnClickListener {

    public static final String TAG = MyProfileLoggedInFragment.class.getSimpleName();

    /**
     * Argument keys that newInstance writes and onCreate reads, so both sides must use the same
     * names.
     */
    private static final String USER_NAME = "userName";
    private static final String USER_HAS_ABO = "userHasAbo";

    private MyProfileLoggedInPresenter presenter;
    private MyProfileLoggedInRecyclerAdapter adapter;

    private RecyclerView recyclerView;
    private TextView myProfileHeadline;
    private TextView myProfileBadge;
    private LinearLayout myProfileHeaderContainer;

    /**
     * Create the fragment through this factory, because onCreate reads the arguments without a
     * null check and fails if they were never set.
     */
    public static MyProfileLoggedInFragment newInstance(String userName, boolean subscriptionActive) {
        MyProfileLoggedInFragment fragment = new MyProfileLoggedInFragment();
        Bundle arguments = new Bundle();
        arguments.putString(USER_NAME, userName);
        arguments.putBoolean(USER_HAS_ABO, subscriptionActive);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ConfigurationManager configurationManager = ConfigurationManager.getInstance();

        // Scoped to the activity rather than this fragment, so the same instance outlives this
        // fragment and is shared with anything else that asks the activity's provider for it.
        MainViewModel mainViewModel =
                new ViewModelProvider(getActivity())
                        .get(MainViewModel.class);

        // The user name argument is only the initial welcome text; load replaces it whenever a
        // current user exists.
        presenter = new MyProfileLoggedInPresenter(
                mainViewModel,
                getArguments().getString(USER_NAME),
                getArguments().getBoolean(USER_HAS_ABO),
                configurationManager.getUserInAppPurchaseTitles()
        );
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myprofile_logged_in, container, false);

        // These views are looked up once here and kept for draw and setStyles, which run only
        // after onStart attaches the presenter.
        recyclerView = view.findViewById(R.id.my_profile_recyclerview);

        myProfileHeadline = view.findViewById(R.id.my_profile_headline);
        myProfileBadge = view.findViewById(R.id.my_profile_badge);

        myProfileHeaderContainer = view.findViewById(R.id.my_profile_logged_in_container);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attaching triggers a fresh load, so the screen is rebuilt every time the fragment is
        // started again.
        presenter.attach(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so each return to this screen is tracked as a new screen
        // view.
        TrackingUtils.trackScreenView("MyProfileLoggedInScreen");
    }

    @Override
    public void onStop() {
        // Detaching disposes the presenter's pending work, such as an unfinished logout clear,
        // before the fragment stops.
        presenter.detach();
        super.onStop();
    }

    @Override
    public void draw(MyProfileLoggedInViewModel myProfileLoggedInViewModel) {
        // The adapter is installed on the first draw; later draws reuse it and only swap its data
        // and styles.
        if (recyclerView.getAdapter() == null) {
            initList();
        }
        setStyles(myProfileLoggedInViewModel);
        adapter.setData(myProfileLoggedInViewModel.myProfileListItems, myProfileLoggedInViewModel.firebaseStyleUserAccount);
    }

    @Override
    public void navigateToWebsite(String url, String targetTitle) {
        // getActivity returns null once the fragment has left its host, and in that case the tap
        // does nothing.
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString(WebsiteFragment.TITLE, "");
            bundle.putString(WebsiteFragment.URL, url);

            WebsiteFragment fragment = new WebsiteFragment();
            fragment.setArguments(bundle);

            naActivity().openFragmentBottomInBottomOut(fragment);
        }
    }


    @Override
    public void sendEmail(String email, String subject, String body) {
        if (getActivity() != null) {
            // The host must be a BaseActivity, or this cast throws.
            BaseActivity baseActivity = (BaseActivity) getActivity();
            baseActivity.openEmailClient(email, subject, body);
        }
    }

    @Override
    public void dialPhoneNumber(String phoneNumber) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call. The
        // string is parsed as given, so it needs to be a dial URI.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(phoneNumber)));
    }

    private void setStyles(MyProfileLoggedInViewModel myProfileLoggedInViewModel) {

        // The header colors come from the style object in the view model and are turned into color
        // ints by LayoutUtils.parseColor.
        myProfileHeaderContainer.setBackgroundColor(
                LayoutUtils.parseColor(myProfileLoggedInViewModel.
                        firebaseStyleUserAccount.headlineBackgroundColor));

        myProfileHeadline.setText(myProfileLoggedInViewModel.welcomeText);
        ConfigUtils.setFirebaseItemStyle(myProfileHeadline, myProfileLoggedInViewModel.firebaseStyleUserAccount.headline);

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(LayoutUtils.parseColor(
                myProfileLoggedInViewModel.firebaseStyleUserAccount.firebaseStyleBadge.backgroundColor));
        // GradientDrawable corner radii are in pixels, so this rounding does not scale with screen
        // density.
        shape.setCornerRadius(50f);

        myProfileBadge.setBackground(shape);
        myProfileBadge.setText(myProfileLoggedInViewModel.badgeText);
        ConfigUtils.setFirebaseItemStyle(myProfileBadge, myProfileLoggedInViewModel.firebaseStyleUserAccount.firebaseStyleBadge.title);

    }

    private void initList() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // The fragment itself is the row click listener, so taps arrive in onClick below.
        adapter = new MyProfileLoggedInRecyclerAdapter(this, getResources());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        // The tag carries the row's target, url and title as joined by the adapter; the presenter
        // splits it apart.
        presenter.onClick(new Clickable(view.getId(), view.getTag()));
    }
}
