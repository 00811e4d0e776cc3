package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserAdapter;
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserViewHolder;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseViewHolder;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel;
import de.fenrevia.funke_newsapp.util.ConfigUtils;

/**
 * Row above a ressort's teasers that shows the chosen sub-ressort (or "Ihre Auswahl" for several)
 * and opens the sub-ressort choice when tapped. The row is tagged with the id of the ressort whose
 * sub-ressorts are chosen, which the choice screen takes as its parent.
 */
public class RessortPersonalizerHolder extends TeaserViewHolder implements BaseViewHolder<CellModel> {

    private final TextView title;

    public RessortPersonalizerHolder(TeaserAdapter adapter, ViewGroup parent, View.OnClickListener clickListener) {
        super(adapter.getContextInflater().inflate(R.layout.holder_ressort_personalizer, parent, false));
        title = itemView.findViewById(R.id.holder_ressort_selection_title);
        // Set once at creation. The listener finds the ressort through the row's tag, which each
        // bind sets.
        itemView.setOnClickListener(clickListener);
    }

    @Override
    public void bindViewHolder(CellModel cellModel, int position, ConfigurationManager.RessortCellConfig cellConfig) {
        title.setText(cellModel.getTitle());
        ConfigUtils.setFirebaseItemStyle(title, App.getFirebaseDataHolder().style.ressortView.sectionHeader);
        // Rebound on every bind because holders are recycled; a stale id would open the choice for
        // the wrong ressort.
        itemView.setTag(cellModel.getRessortId());
    }

    @Override
    public int getImageId() {
        // The row has no image.
        return 0;
    }
}
