/*
 * Builds the tracking screen's list and writes consent changes to the tracking repository. The
 * view is held from attach to detach. attach records the page and then loads. load flattens the
 * configured sections into a list of each header followed by its system rows, with each system's
 * selection read from the repository, and passes it to view.setData.
 */
package de.fenrevia.funke_newsapp.presentation.page.tracking;

import com.cleverpush.CleverPush;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.TrackingSection;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.TrackingSystem;
import de.fenrevia.funke_newsapp.data.app.repository.tracking.TrackingRepository;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter;

import java.util.ArrayList;
import java.util.List;

class TrackingPresenter implements Presenter<TrackingView> {

    private final TrackingRepository trackingRepository;
    private TrackingView view;

    public TrackingPresenter(TrackingRepository trackingRepository) {
        this.trackingRepository = trackingRepository;
    }

    @Override
    public void attach(TrackingView view) {
        this.view = view;
        App.getComponent().getDataModule().getTrackingRepository().trackRessort("Tracking Seite");
        load();
    }

    @Override
    public void detach() {
        this.view = null;
    }

    @Override
    public void onClick(Clickable clickable) {

    }

    /**
     * A new list of the same three fixed ids on each call; the enable-all button iterates it.
     */
    public ArrayList<String> getTrackingPlatforms() {
        ArrayList<String> platforms = new ArrayList<>();
        platforms.add("googleAndFirebaseAnalytics");
        platforms.add("cleverpush");
        platforms.add("firebaseCrashlytics");
        return platforms;
    }

    /**
     * Must run only while a view is attached, because the result goes straight to view.setData.
     */
    void load() {
        List<Object> items = new ArrayList<>();
        for (TrackingSection section : App.getFirebaseDataHolder().config.trackingSections) {
            items.add(section);
            for (TrackingSystem option : section.getSystems()) {
                boolean enabled = trackingRepository.isTrackingEnabledWithConsent(option.getId());
                // Writes the current consent onto the shared config objects before wrapping them,
                // so every load reflects the repository.
                option.setSelected(enabled);
                items.add(createItem(option));
            }
        }
        view.setData(items);
    }

    public TrackingCellItem createItem(TrackingSystem item) {
        return new TrackingCellItem(item);
    }

    void setTrackingEnabled(String id, boolean enable) {
        trackingRepository.setTrackingEnabled(App.getApplication().getApplicationContext(), id, enable);
        // CleverPush consent also goes to the SDK itself; the id match ignores case.
        if (id.equalsIgnoreCase("cleverpush")) {
            CleverPush.getInstance(App.getApplication()).setTrackingConsent(enable);
        }
    }
}
