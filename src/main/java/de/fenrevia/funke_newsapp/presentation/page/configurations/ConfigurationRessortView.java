/*
 * Callbacks the presenter uses on its screen: drawing the row list and current selection,
 * forwarding a tapped row, and closing or resuming onboarding after a save or after an edition
 * change.
 */
package de.fenrevia.funke_newsapp.presentation.page.configurations;

import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigCleverPush;
import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView;
import de.fenrevia.funke_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.funke_newsapp.presentation.page.livedata.nolivedata.ConfigurationRessortViewModel;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.ConfigurationRecyclerModel;

interface ConfigurationRessortView extends PresenterView {
	void drawMainViewModel(MainViewModel.UserRessortSelectionData aSelectedViewModel);
	void closeAndResume();
	/**
	 * selectedItem is the row index of the current choice: the last selected edition in the
	 * edition picker, otherwise 0.
	 */
	void draw(ConfigurationRessortViewModel model, int selectedItem);
	void onInitialCleverpushSubscribeFinished( FirebaseConfigCleverPush firebaseConfigCleverPush );
	void clickedModel( ConfigurationRecyclerModel clickedModel );
	void resumeOnboarding();
	void onLocalEditionChanged();

	void close();
}
