package de.fenrevia.funke_newsapp.presentation.page.tracking;

import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView;

import java.util.List;

/**
 * View side of TrackingPresenter.
 */
interface TrackingView extends PresenterView {
    /**
     * list mixes TrackingSection headers and TrackingCellItem rows, each section followed by its
     * systems.
     */
    void setData(List<Object> list);
}
