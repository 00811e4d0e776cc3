package de.fenrevia.funke_newsapp.presentation.page.tracking;

import de.fenrevia.funke_newsapp.data.app.model.firebase.config.TrackingSystem;

/**
 * A row of the tracking list: one tracking system with its switch.
 */
class TrackingCellItem {

    /**
     * Fixed per row; each tracking system gets its own item.
     */
    private final TrackingSystem trackingSystem;

    TrackingCellItem(TrackingSystem trackingSystem) {
        this.trackingSystem = trackingSystem;
    }

    TrackingSystem getTrackingSystem() {
        return trackingSystem;
    }
}
