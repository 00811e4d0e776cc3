/*
 * Shows the header of a search result list: one line with the number of hits and one with the
 * searched term in quotes. The flavor configuration decides whether the term uses German low and
 * high quotes with a semi-bold 13sp font, or straight quotes with the layout's own style.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserAdapter;
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserViewHolder;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseViewHolder;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.SearchResultModel;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;
import de.fenrevia.funke_newsapp.util.LayoutUtils;

public class SearchResultHolder extends TeaserViewHolder implements BaseViewHolder<SearchResultModel> {

    private TextView textViewCount;

    private TextView textView;

    public SearchResultHolder(View itemView) {
        super(itemView);
    }

    public SearchResultHolder(TeaserAdapter adapter, ViewGroup parent) {
        // The text views exist only when the holder is built through this constructor; a holder
        // from the one-argument constructor cannot be bound.
        super(adapter.getContextInflater().inflate(R.layout.holder_search_information, parent, false));
        textViewCount = itemView.findViewById(R.id.searchcount);
        textView = itemView.findViewById(R.id.searchtitle);
    }

    @Override
    public void bindViewHolder(SearchResultModel searchResultModel, int position, ConfigurationManager.RessortCellConfig cellConfig) {
        // The resource string is used as a format pattern filled with the result count.
        String count = String.format(itemView.getContext().getString(R.string.search_result_found_items_info), searchResultModel.getSearchResultCount());
        String searchTerm = " \"" + searchResultModel.getSearchTerm() + "\"";

        // Example: for the term Berlin the text is ' "Berlin"', or ' „Berlin“' when the flavor
        // customizes the title; the leading space is kept in both.
        if (FlavorConfigurator.Companion.configuration().searchResultScreenCustomizeTitle()) {
            searchTerm = " \u201E" + searchResultModel.getSearchTerm() + "\u201C";
            // The styles are applied only in this branch and are not reset in the other one.
            setTextViewStyle(textView);
            setTextViewStyle(textViewCount);
        }
        textViewCount.setText(count);
        textView.setText(searchTerm);

    }

    private void setTextViewStyle(TextView textView) {
        textView.setTypeface(LayoutUtils.getTypeface("MoristonPersonal-SemiBold", itemView.getContext()));
        // setTextSize with a single float argument uses scaled pixels, so this is 13sp.
        textView.setTextSize(13f);
    }

    @Override
    public int getImageId() {
        return 0;
    }
}
