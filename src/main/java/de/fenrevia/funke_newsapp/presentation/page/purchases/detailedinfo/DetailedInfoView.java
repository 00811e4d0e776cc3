package de.fenrevia.funke_newsapp.presentation.page.purchases.detailedinfo;

import de.fenrevia.funke_newsapp.presentation.model.purchase.detailedinfo.DetailedInfoViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView;

/**
 * Implemented by the product details overlay of the purchase screen.
 */
interface DetailedInfoView extends PresenterView {

    void draw(DetailedInfoViewModel viewModel);

    /**
     * Called by the presenter for a tap on the close area or the curtain.
     */
    void close();
}
