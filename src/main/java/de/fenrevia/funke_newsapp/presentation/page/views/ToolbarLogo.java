/*
 * Toolbar logo that switches between the bundled local-edition logo and a progress spinner. The
 * two-argument constructor, used when the view is inflated from XML, builds both children, hides
 * the spinner and loads the logo. Setting a click listener also starts observing the refresh
 * LiveData of the activity-scoped MainViewModel, so setFragmentActivity must be called before it.
 */
package de.fenrevia.funke_newsapp.presentation.page.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.funke_newsapp.util.LayoutUtils;

public class ToolbarLogo extends LinearLayout {

    private ImageView imageView;
    private ProgressBar progressBar;
    private FragmentActivity fragmentActivity;

    /**
     * This constructor and the three-argument one only call the superclass; the image and progress
     * bar exist only when the two-argument constructor runs.
     */
    public ToolbarLogo(Context context) {
        super(context);
    }

    /**
     * -The rootView is a LinearLayout element,
     * -The ImageView covers the whole ToolbarLogo and displays the local edition logo
     * -The ProgressBar is only visible while a page refresh is running.
     */
    public ToolbarLogo(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.imageView = new ImageView(context);
        // These width-wrapping params are replaced by fullSizeParams, which addView below applies.
        LinearLayout.LayoutParams heroImageLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        heroImageLayoutParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(heroImageLayoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setAdjustViewBounds(true);
        LinearLayout.LayoutParams fullSizeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        fullSizeParams.gravity = Gravity.CENTER;
        addView(imageView, fullSizeParams);

        this.progressBar = new ProgressBar(context);
        addView(progressBar);
        // Hidden at start, so only the logo shows until the first refresh state arrives.
        this.progressBar.setVisibility(View.GONE);

        setImage(null);
    }

    public ToolbarLogo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        super.setOnClickListener(l);

        // The activity is the lifecycle owner, so the observer lives until the activity is
        // destroyed, not until this view detaches; each call adds another observer.
        MainViewModel mainViewModel = ViewModelProviders.of(fragmentActivity).get(MainViewModel.class);
        mainViewModel.refreshPageActionLiveData.observe(fragmentActivity, state -> {
            // Only the received-data state brings the logo back. Every other value, including the
            // toolbar refresh state posted by ToolbarLogoPresenter, shows the spinner.
            if(state.equals(MainViewModel.receivedDataStatePage)) {
                imageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    public void setImage(String url) {
        // Loads the bundled logo vector from resources and stretches it over the whole image view
        // with FIT_XY.
        Drawable vectorGraphic = LayoutUtils.getVectorGraphic(R.drawable.logo_local_edition_main, getContext());

        imageView.setImageDrawable(vectorGraphic);

        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    public void setFragmentActivity(FragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
    }
}
