package de.fenrevia.funke_newsapp.presentation.page.teasers;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.fenrevia.funke_newsapp.R;

/**
 * Base of the teaser list's holders.
 */
public abstract class TeaserViewHolder extends RecyclerView.ViewHolder {

    /**
     * The article font size factor of the list (0.8, 1.0 or 1.2), set by the adapter before each
     * bind.
     */
    private float factor = 1f;

    public TeaserViewHolder(View itemView) {
        super(itemView);
    }

    public abstract int getImageId();

    public float getFactor() {
        return factor;
    }

    /**
     * The adapter sets the factor right before it binds the holder, so the texts are scaled in a
     * task posted after the bind, when the holder has set its sizes.
     */
    public void setFactor(float factor) {
        this.factor = factor;
        // Posted, so the sizes the bind sets are in place before the texts are scaled.
        itemView.post(() -> scaleTexts(itemView));
    }

    /**
     * Sets every text of the view to its unscaled size times the factor. The unscaled size and
     * the size set here are kept in a tag, so a size that a new bind left unchanged is not scaled
     * twice.
     */
    private void scaleTexts(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // In pixels, the unit used by setTextSize below.
            float size = textView.getTextSize();
            Object tag = textView.getTag(R.id.teaser_text_sizes);
            float[] sizes = tag instanceof float[] ? (float[]) tag : null;
            // A size still equal to the one set last time is already scaled, so the stored
            // unscaled size is used again. Example: 20 px at factor 1.2 gives 24. The next pass
            // sees 24, restores 20, and sets 24 again, not 28.8.
            float unscaled = sizes != null && sizes[1] == size ? sizes[0] : size;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, unscaled * factor);
            // The size is read back rather than computed, so the next comparison sees exactly what
            // the TextView reports.
            textView.setTag(R.id.teaser_text_sizes, new float[]{unscaled, textView.getTextSize()});
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scaleTexts(group.getChildAt(i));
            }
        }
    }

    /**
     * Layout params of a teaser image across the screen's width, in 16:9.
     */
    public static RelativeLayout.LayoutParams getParams(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Integer division rounds down: 1080 px wide gives 1080 * 9 / 16 = 607 px high.
        return new RelativeLayout.LayoutParams(metrics.widthPixels, metrics.widthPixels * 9 / 16);
    }
}
