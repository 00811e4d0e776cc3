/*
 * Holds the views of one settings row in the drawer menu and styles its title once, when the
 * holder is built. By default the title uses the Open Sans semibold asset font. If the flavor
 * configuration asks for large account fonts, a bold face and a font size from ConfigUtils replace
 * it.
 */
package de.fenrevia.funke_newsapp.presentation.page.drawer.viewholders;

import android.graphics.Typeface;
import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;

public class MenuSettingsItemViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    /**
     * Only looked up here; nothing in this holder changes its visibility.
     */
    public Space firstItemDivider;

    public Typeface typeface;

    public MenuSettingsItemViewHolder(@NonNull View itemView) {
        super(itemView);

        title = itemView.findViewById(R.id.menu_settings_item_title);
        // createFromAsset reads the asset each time it is called, so every holder loads its own
        // copy of the font.
        typeface = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/" + "open_sans_semibold.ttf");

        if (FlavorConfigurator.Companion.configuration().menuAccountUseLargeFont()) {
            typeface = ConfigUtils.getMenuItemsTypeFaceForMamo(itemView.getContext(), "bold");
            title.setTextSize(ConfigUtils.getMenuItemsFontSizeForMamo());
        }

        firstItemDivider = itemView.findViewById(R.id.drawer_space_on_first_item);
        // Applied after the flavor check, so whichever typeface that check left in place is the
        // one shown.
        title.setTypeface(typeface);

    }
}
