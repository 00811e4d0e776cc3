/*
 * Keeps the three texts it was built with and hands them to the view as a new view model on every
 * attach, so a reattached view is drawn again. Clicks are routed by Clickable id; ids other than
 * the close area and the curtain are ignored.
 */
package de.fenrevia.funke_newsapp.presentation.page.purchases.detailedinfo;

import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.presentation.model.purchase.detailedinfo.DetailedInfoViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter;

/**
 * Draws a product's title and descriptions on attach; the close area and the curtain close the
 * overlay.
 */
public class DetailedInfoPresenter implements Presenter<DetailedInfoView> {
    private final String title;
    private final String description;
    private final String fullDescription;
    /**
     * Set in attach and cleared in detach.
     */
    private DetailedInfoView view;

    public DetailedInfoPresenter(String title, String description, String fullDescription) {
        this.title = title;
        this.description = description;
        this.fullDescription = fullDescription;
    }

    @Override
    public void attach(DetailedInfoView view) {
        this.view = view;
        view.draw(new DetailedInfoViewModel(title, description, fullDescription));
    }

    @Override
    public void detach() {
        view = null;
    }

    @Override
    public void onClick(Clickable c) {
        if (c.id == R.id.detailed_info_close_area || c.id == R.id.detailed_info_curtain) {
            view.close();
        }
    }
}
