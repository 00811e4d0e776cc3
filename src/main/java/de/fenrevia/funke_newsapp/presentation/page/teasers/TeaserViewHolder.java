package de.fenrevia.funke_newsapp.presentation.page.teasers;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the teaser list's holders.
 */
public abstract class TeaserViewHolder extends RecyclerView.ViewHolder {

    /**
     * The article font size factor of the list (0.8, 1.0 or 1.2), set by the adapter before each
     * bind.
     */
    public float factor = 1f;

    public TeaserViewHolder(View itemView) {
        super(itemView);
    }

    public abstract int getImageId();

    /**
     * Layout params of a teaser image across the screen's width, in 16:9.
     */
    public static RelativeLayout.LayoutParams getParams(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new RelativeLayout.LayoutParams(metrics.widthPixels, metrics.widthPixels * 9 / 16);
    }
}
