/*
 * Shows one selectable row in a configuration list, made of a title and a marker. Selected rows
 * use a regular font, black text and a visible marker; other rows use a light font, light gray
 * text and no marker. The adapter constructor inflates the row, finds the views and loads the
 * fonts and colors once, and bindViewHolder then applies them for each model. setStyles can
 * instead apply a title style taken from the Firebase style data.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleSelectionView;
import de.fenrevia.funke_newsapp.presentation.page.configurations.RecycleConfigurationAdapter;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserViewHolder;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseViewHolder;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.ConfigurationRecyclerModel;
import de.fenrevia.funke_newsapp.util.ConfigUtils;

public class ConfigurationRessortHolder extends TeaserViewHolder implements BaseViewHolder<ConfigurationRecyclerModel> {

    public TextView textView;
    public ImageView imageView;

    /**
     * Loaded from assets once per holder in the adapter constructor; the one-argument constructor
     * leaves these and the views unset, so only adapter-built holders can be bound.
     */
    Typeface typefaceSelected;
    Typeface typeface;

    int colorSelected;
    int color;

    public ConfigurationRessortHolder(View itemView) {
        super(itemView);
    }


    public ConfigurationRessortHolder(RecycleConfigurationAdapter adapter, ViewGroup parent, View.OnClickListener clickListener) {
        super(adapter.mInflator.inflate(R.layout.holder_ressort_configuration, parent, false));
        textView = itemView.findViewById(R.id.searchbutton);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        imageView = itemView.findViewById(R.id.marker);
        itemView.setOnClickListener(clickListener);

        typefaceSelected = Typeface.createFromAsset(parent.getContext().getAssets(), "fonts/open_sans_regular.ttf");
        typeface = Typeface.createFromAsset(parent.getContext().getAssets(), "fonts/open_sans_light.ttf");

        colorSelected = ContextCompat.getColor(parent.getContext(), R.color.black);
        color = ContextCompat.getColor(parent.getContext(), R.color.light_gray);
    }


    @Override
    public void bindViewHolder(ConfigurationRecyclerModel object, int position, ConfigurationManager.RessortCellConfig cellConfig) {
        textView.setText(object.getTitle());
        // The row's model is kept as the item view tag, where the click listener given to the
        // constructor can read it.
        itemView.setTag(object);
        // Both branches set the font, the color and the marker visibility, so nothing from an
        // earlier bind of this holder carries over.
        if (object.isUserSelection()) {
            textView.setTypeface(typefaceSelected);
            textView.setTextColor(colorSelected);
            imageView.setVisibility(View.VISIBLE);
        } else {
            textView.setTypeface(typeface);
            textView.setTextColor(color);
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * styleSelectionView and its entry must be non-null; a later bindViewHolder sets the font and
     * color on the same text view again.
     */
    public void setStyles(FirebaseStyleSelectionView styleSelectionView, boolean isSelected) {
        if (isSelected) {
            ConfigUtils.setFirebaseItemStyle(textView, styleSelectionView.entry.selected.title);
        } else {
            ConfigUtils.setFirebaseItemStyle(textView, styleSelectionView.entry.normal.title);
        }
    }

    @Override
    public int getImageId() {
        return 0;
    }
}
