/*
 * Drives a picker screen that lists either configured local editions or the child ressorts of one
 * top-menu ressort, and stores the user's choice. attach copies config from the Firebase data
 * holder and draws once, then observes the app structure and the selection live data, redrawing
 * when either changes. Taps go through onClickWithBaseModel, which edits selectedViewModel, the
 * working selection shared by the drawing, click and save methods. Confirm stores it as
 * comma-separated ids under key and posts it to mainViewModel, whose observer here either reloads
 * the pager or redraws. attach must run before any click, since the save and close paths call the
 * view without a null check.
 */
package de.fenrevia.funke_newsapp.presentation.page.configurations;

import android.os.Bundle;

import androidx.lifecycle.LifecycleOwner;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigCleverPush;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigLocalEdition;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleButtons;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleSelectionView;
import de.fenrevia.funke_newsapp.data.app.model.structure.Structure;
import de.fenrevia.funke_newsapp.data.app.model.structure.StructureRessort;
import de.fenrevia.funke_newsapp.data.app.model.structure.StructureRessortChild;
import de.fenrevia.funke_newsapp.data.app.repository.tracking.TrackingRepository;
import de.fenrevia.funke_newsapp.presentation.lib.Tuple;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.funke_newsapp.presentation.page.livedata.RessortPagerViewModel;
import de.fenrevia.funke_newsapp.presentation.page.livedata.nolivedata.ConfigurationRessortViewModel;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.ConfigurationRecyclerModel;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;
import de.fenrevia.funke_newsapp.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConfigurationRessortPresenter implements Presenter<ConfigurationRessortView> {
	private ConfigurationRessortView view;
	private final LifecycleOwner lifecycleOwner;
	private final MainViewModel mainViewModel;
	private final RessortPagerViewModel pagerViewModel;
	/**
	 * Raw parent id; compared with PARENT_PAPER_SELECTION to choose between the edition list and
	 * the child-ressort list.
	 */
	private final String parentId;
	/**
	 * Preferences key under which the chosen ids are stored as one comma-separated string.
	 */
	private final String key;
	private Structure structure;
	private String multipleChoiceText;
	private FirebaseStyleSelectionView styleSelectionView;
	private final SharedPreferencesModule sharedPreferencesModule;
	private final TrackingRepository trackingRepository;
	/**
	 * Working selection; null until a default item is drawn, a click prefills it, or stored ids
	 * are restored.
	 */
	private MainViewModel.UserRessortSelectionData selectedViewModel;
	private FirebaseStyleButtons styleButtons;
	private FirebaseConfigCleverPush firebaseCleverPushSettings;
	/**
	 * Set by saveModel when the posted selection carries meta; the next selection callback
	 * consumes and resets it.
	 */
	private boolean shouldReloadPager = false;
	/**
	 * Upper bound on picked ids; the shown code only ever sets it to 1, so clicks behave like
	 * radio buttons.
	 */
	private int maxChoices = 1;
	private boolean multipleRessortSelectionEnabled = false;
	private boolean multipleChoicesEnabled = false;
	/**
	 * Token inside multipleChoiceText that setStructureSelectionLimits replaces with maxChoices.
	 */
	static final String NUMBER_OF_CHOICES_PLACEHOLDER = "NUMBER_OF_CHOICES";
	private String myRegionId = null;
	private String myRegionIdPrefix = null;
	private String mainScreenTitle = null;
	private final ConfigurationManager configurationManager;
    /**
     * Filled only by showNormalData in the edition picker; maybeSaveDefaultLocalEdition reads it.
     */
    private List<FirebaseConfigLocalEdition> localEditions = new ArrayList<>();

	ConfigurationRessortPresenter(
			LifecycleOwner lifecycleOwner,
			MainViewModel mainViewModel,
			RessortPagerViewModel pagerViewModel,
			String id,
			ConfigurationManager configurationManager,
			SharedPreferencesModule sharedPreferencesModule,
			TrackingRepository trackingRepository
	) {
		this.lifecycleOwner = lifecycleOwner;
		this.mainViewModel = mainViewModel;
		this.pagerViewModel = pagerViewModel;
		this.parentId = id;
		this.sharedPreferencesModule = sharedPreferencesModule;
		this.trackingRepository = trackingRepository;
		// Lowercasing first makes ids differing only in case share one stored selection.
		this.key = Util.getRessortIdKey( id.toLowerCase() );
		this.configurationManager = configurationManager;
	}

	@Override
	public void attach( ConfigurationRessortView view )
	{
		this.view = view;
		// Draws before the structure arrives; for child-ressort pickers showNormalData returns
		// early until onStructureLoaded supplies it.
		setConfigDataAndLoad( App.getFirebaseDataHolder() );

		// The presenter observes its own posts: saveModel posts here, and onLocalEditionSelected
		// reacts to them.
		mainViewModel.userRessortSelectionActionLiveData.observe( lifecycleOwner, this::onLocalEditionSelected );
		pagerViewModel.currentAppStructureLiveData.observe( lifecycleOwner, this::onStructureLoaded );
		trackingRepository.trackRessort( "Regionenauswahl_Overlay" );
	}

	private void onStructureLoaded( Structure structure )
	{
		this.structure = structure;
		setStructureSelectionLimits();
		load();
	}

	/**
	 * Only acts once a structure is loaded and the config enables multi-selection; a matching
	 * parent in the active tab's top menu forces one choice and fills the placeholder. After the
	 * first replacement the token is gone, so later structure updates leave the text unchanged.
	 */
	private void setStructureSelectionLimits() {
		if ( this.structure != null && multipleRessortSelectionEnabled ) {
			List<StructureRessort> subressorts = RessortPagerViewModel.activeBottomNavigationTab.getTopmenu();
			for ( StructureRessort subressort : subressorts ) {
				if ( subressort.id.equals( parentId ) ) {
					maxChoices = 1;
					multipleChoiceText = multipleChoiceText.replace(
							NUMBER_OF_CHOICES_PLACEHOLDER,
							Integer.toString( maxChoices )
					);
					multipleChoicesEnabled = false;
				}
			}
		}
	}

    /**
     * Example: confirming an edition posts data with meta, so shouldReloadPager is true and the
     * pager reloads once; the next callback finds it false and only redraws.
     */
    private void onLocalEditionSelected( MainViewModel.UserRessortSelectionData ressortSelection )
	{
		if ( shouldReloadPager )
		{
			pagerViewModel.reload();
			shouldReloadPager = false;
		}
		else
		{
			load();
		}


	}

	private void setConfigDataAndLoad( FirebaseDataHolder dataHolder ) {
		multipleChoiceText = dataHolder.config.multipleChoiceText;
		styleSelectionView = dataHolder.style.selectionView;
		multipleRessortSelectionEnabled = dataHolder.config.multipleRessortSelectionEnabled;
		styleButtons = dataHolder.style.buttons;
		myRegionId = dataHolder.config.myRegionId;
		myRegionIdPrefix = dataHolder.config.myRegionRessortPrefix;
		mainScreenTitle = dataHolder.config.textSelectEdition;
		firebaseCleverPushSettings = dataHolder.config.firebaseCleverPushSettings;
		load();
	}

	@Override
	public void detach()
	{
		// Removes every observer tied to lifecycleOwner on these two live data, not only this
		// presenter's.
		mainViewModel.userRessortSelectionActionLiveData.removeObservers( lifecycleOwner );
		pagerViewModel.currentAppStructureLiveData.removeObservers( lifecycleOwner );

	}


	public boolean shouldShowDatascreenDuringOnboarding()
	{
		return FlavorConfigurator.Companion.configuration().shouldShowDataScreenDuringOnboarding();
	}

	@Override
	public void onClick( Clickable clickable ) {
		switch(clickable.id){
			case R.id.config_confirm:
				// loadModel runs before saveModel, so it still sees the old value: a single
				// KEY_NOT_FOUND entry means nothing was picked yet and onboarding resumes,
				// otherwise the screen closes.
				if ( ConfigurationRessortFragment.PARENT_PAPER_SELECTION.contentEquals(this.parentId) ) {
					final List<String> ids = loadModel();
					if (ids.size() == 1 && ids.get(0).contentEquals(SharedPreferencesModule.KEY_NOT_FOUND))
					{
						saveModel(PostOperationType.RESUME_ONBOARDING, false);
					}
					else
					{
						saveModel(PostOperationType.CLOSE, false);
					}
					// Runs after saveModel, so it tracks and mirrors the selection just confirmed.
					trackRegionSelection();
					saveToMyRegionId();
					break;
				}
				// Outside the edition picker the save is flagged as a user action, and the choice
				// may be mirrored back to the general paper selection.
				saveModel(PostOperationType.CLOSE, true);
				maybeSaveToGeneralRegionSettings();
				break;
			case R.id.config_cancel:
			case R.id.closeButton:
			case R.id.closeButtonMamo:
				maybeSaveDefaultLocalEdition();
				break;
			default:
				// Any other id is treated as a list row whose tag holds its
				// ConfigurationRecyclerModel; the view decides how to apply it.
				ConfigurationRecyclerModel selectedModel = (ConfigurationRecyclerModel) clickable.tag;
				view.clickedModel( selectedModel );
		}
	}

    /**
     * Copies the choice to the key for myRegionId, with the configured prefix prepended. Example:
     * prefix "r_" and value "abc" store "r_abc".
     */
    private void saveToMyRegionId() {
    	if ( myRegionId == null || myRegionId.isEmpty()) return;
    	if ( this.selectedViewModel == null ) return;
    	String userDefaultRessortIdKey = "de.ressort.selection" + myRegionId.toLowerCase();
    	String selection;
    	if ( myRegionIdPrefix != null && !myRegionIdPrefix.isEmpty() ) {
    		selection = myRegionIdPrefix + this.selectedViewModel.getValue();
		} else {
    		selection = this.selectedViewModel.getValue();
		}
    	if ( !selection.equalsIgnoreCase(SharedPreferencesModule.KEY_NOT_FOUND) ) {
		    sharedPreferencesModule.putStringSynchronously(userDefaultRessortIdKey, selection);
		}
	}

    /**
     * Inverse of saveToMyRegionId: when this picker's parent equals myRegionId (ignoring case),
     * the prefix is stripped and the value is stored as the paper selection. Example: "r_abc" with
     * prefix "r_" stores "abc". replace removes every occurrence of the prefix, not only a leading
     * one.
     */
    private void maybeSaveToGeneralRegionSettings() {
		boolean shouldSave = selectedViewModel != null;
		String parentId = this.parentId != null ? this.parentId.toLowerCase() : "";
		shouldSave &= myRegionId != null && !myRegionId .isEmpty() && myRegionId.toLowerCase().equals(parentId);
		if ( shouldSave ) {
			String userDefaultRessortIdKey = "de.ressort.selection" +
					"PaperSelection".toLowerCase();
			String selection = selectedViewModel.getValue();
			if (myRegionIdPrefix != null && !myRegionIdPrefix.isEmpty()) {
				selection = selectedViewModel.getValue().replace(myRegionIdPrefix, "");
			}
			if (!selection.equalsIgnoreCase(SharedPreferencesModule.KEY_NOT_FOUND)) {
				sharedPreferencesModule.putStringSynchronously(userDefaultRessortIdKey, selection);
			}
		}
	}

	private void load() {
    	showNormalData();
	}

    /**
     * With maxChoices 1 and selection [a]: clicking b skips the first two branches (count 1 is not
     * below 1) and the third replaces it with [b]. Clicking a again also replaces, so the last id
     * can never be removed. The first branch needs more than one value, so removal only happens in
     * multi-selections.
     */
    void onClickWithBaseModel(ConfigurationRecyclerModel baseModel, boolean isUserClick) {
    	if ( selectedViewModel == null ) {
    		// prefillSelectedViewModel starts an empty selection when nothing is stored.
    		prefillSelectedViewModel();
		}
    	if ( selectedViewModel.getValueCount() > 1 && selectedViewModel.includesValue( baseModel.getId() ) ) {
    		selectedViewModel.removeValue( baseModel.getId() );
		} else if ( !selectedViewModel.includesValue( baseModel.getId() ) && selectedViewModel.getValueCount() < maxChoices ) {
			selectedViewModel.addValue( baseModel.getId() );
			selectedViewModel.setName( baseModel.getTitle() );
			selectedViewModel.setMeta( baseModel.getMeta() );
		} else if ( parentId.equals( ConfigurationRessortFragment.PARENT_PAPER_SELECTION )
				|| parentId.equals( ConfigurationRessortFragment.PARENT_PAPER_SELECTION_ONBOARDING )
				|| selectedViewModel.getValueCount() < 2 ) {
			selectedViewModel.clearValues();
			selectedViewModel.addValue( baseModel.getId() );
			selectedViewModel.setName( baseModel.getTitle() );
			selectedViewModel.setMeta( baseModel.getMeta() );
		}
		if ( this.view != null ) this.view.drawMainViewModel( selectedViewModel );
	}

	/**
	 * A stored KEY_NOT_FOUND value returns before anything is written, and the close or onboarding
	 * step below is skipped too.
	 */
	private void saveModel(PostOperationType postOperationType, boolean shouldSaveRegionSelectionFromUserInteraction) {
		if (selectedViewModel != null) {
			String selection = selectedViewModel.getValue();
			if ( selection.equalsIgnoreCase(SharedPreferencesModule.KEY_NOT_FOUND) ) {
				return;
			}
			sharedPreferencesModule.putStringSynchronously( key, selection );
			if (shouldSaveRegionSelectionFromUserInteraction) {
				sharedPreferencesModule.putBooleanSynchronously("ressortSelectedByUserAction", true);
			}

			List<String> selectionIdList = new ArrayList<>();

			// A value without commas becomes a one-element list, so single and multiple selections
			// post the same shape.
			if ( selectedViewModel.getValue().contains(",") ) {
				selectionIdList = Arrays.asList(selectedViewModel.getValue().split(","));
			} else {
				selectionIdList.add(selectedViewModel.getValue());
			}
			// Changing the paper selection clears stored sub-ressort ids.
			if (ConfigurationRessortFragment.PARENT_PAPER_SELECTION.contentEquals(parentId))
			{
				Util.resetSubressortsIdsFromSharedPreference();
			}
		    MainViewModel.UserRessortSelectionData selectionData =
				    new MainViewModel.UserRessortSelectionData( parentId, selectionIdList );
		    selectionData.setMeta( selectedViewModel.getMeta() );
			// Set before posting so the observer, which runs later on the main thread, already
			// sees it.
			shouldReloadPager = selectionData.getMeta() != null;
		    mainViewModel.userRessortSelectionActionLiveData.postValue( selectionData );

			// Only edition metadata updates the current edition and its stored id; child-ressort
			// meta is only posted.
			if (selectedViewModel.getMeta() instanceof FirebaseConfigLocalEdition)
			{
				FirebaseConfigLocalEdition edition = (FirebaseConfigLocalEdition) selectedViewModel.getMeta();
				configurationManager.setCurrentLocalEdition(edition);
				sharedPreferencesModule.putStringSynchronously("CURRENT_LOCAL_EDITION_ID", edition.id);
				view.onLocalEditionChanged();
			}
		}
		if (postOperationType == PostOperationType.CLOSE) {
			view.close();
		} else if (postOperationType == PostOperationType.RESUME_ONBOARDING) {
			view.resumeOnboarding();
		}

	}

	private void maybeSaveDefaultLocalEdition()
	{
		// Only when no edition was ever stored. Every default edition is applied in turn, so the
		// last one wins. localEditions is filled only after showNormalData has run for
		// "PaperSelection"; before that, and in other pickers, it is empty.
		if (sharedPreferencesModule.getStringSynchronously("CURRENT_LOCAL_EDITION_ID").equals(SharedPreferencesModule.KEY_NOT_FOUND)) {
			// maybe default is set
			for (FirebaseConfigLocalEdition localEdition : localEditions)
			{
				if (localEdition.isDefault)
				{
					configurationManager.setCurrentLocalEdition(localEdition);
					sharedPreferencesModule.putStringSynchronously("CURRENT_LOCAL_EDITION_ID", localEdition.id);
					view.onLocalEditionChanged();
				}
			}
		}
		// Closes whether or not a default edition was applied.
		view.closeAndResume();
	}

	private void trackRegionSelection() {
		if ( selectedViewModel != null ) {
			String regionName = selectedViewModel.getName();
			if ( regionName != null ) {
				Bundle params = new Bundle();
				params.putString( "region", regionName );
				trackingRepository.trackEvent( "ConfigurationRessortScreen", "region_auswahl", params );
			}
		}
	}

	/**
	 * Splits the stored string into ids; when nothing is stored the list holds the single
	 * KEY_NOT_FOUND marker, which callers check for. It is empty only without a preferences
	 * module.
	 */
	private List<String> loadModel() {
		List<String> result = new ArrayList<>();
		if (sharedPreferencesModule != null) {
			String ids = sharedPreferencesModule.getStringSynchronously( key );
			if ( ids.contains(",") ) {
				result = Arrays.asList( ids.split(",") );
			} else {
				result.add(ids);
			}
		}
		return result;
	}

    private void showNormalData()
	{
		if (ConfigurationRessortFragment.PARENT_PAPER_SELECTION.contentEquals(parentId))
		{
			// which local editions
			List<FirebaseConfigLocalEdition> localEditions = App.getFirebaseDataHolder().config.localEditions;
			// An empty edition list closes the screen instead of drawing.
			if (localEditions.size() >= 1)
			{
				this.localEditions = localEditions;
				// Select the currently selected one
				Tuple<List<ConfigurationRecyclerModel>, Integer> gather = gatherLocalEditions(localEditions);

				if (this.view != null)
				{
					view.draw ( new ConfigurationRessortViewModel( gather.x,
						styleSelectionView,
						styleButtons,
						multipleChoiceText,
						multipleChoicesEnabled,
						mainScreenTitle ),
						gather.y);
				}
			}
			else
			{
				this.view.closeAndResume();
			}
			return;
		}

		// Add selected topics to list
		if ( this.structure == null ) return;

		// Each child is marked if its id is stored. When nothing is stored, the default child is
		// marked and becomes the working selection with itself as meta.
		List<String> selection = loadModel();
		List<ConfigurationRecyclerModel> list = new ArrayList<>();
		List<StructureRessort> subressorts = RessortPagerViewModel.activeBottomNavigationTab.getTopmenu();
		for ( StructureRessort ressort : subressorts ) {
			if ( ressort.id.contentEquals( parentId ) ) {
				List<StructureRessortChild> ressorts = ressort.children;
				for ( StructureRessortChild innerRessort :ressorts ) {
					ConfigurationRecyclerModel model = new ConfigurationRecyclerModel( innerRessort.title, innerRessort.id );
					for ( String id :selection ) {
						if (!id.contentEquals(SharedPreferencesModule.KEY_NOT_FOUND)) {
							if ( ! model.getId().contentEquals( id ) ) continue;
							model.setUserSelection( true );
						}
						else
						{
							model.setUserSelection( innerRessort.isDefault );
							if ( innerRessort.isDefault ) {
								List<String> ids = new ArrayList<>();
								ids.add(innerRessort.id);
								selectedViewModel = new MainViewModel.UserRessortSelectionData(parentId, ids);
								selectedViewModel.setMeta( innerRessort );
							}
						}

					}
					list.add(model);
					model.isUserSelection();
				}
			}
		}
		// Selected rows move to the top, so draw receives index 0 as the selected row.
		list = getSortedModelList( list );
        if (this.view != null)
        {
			view.draw ( new ConfigurationRessortViewModel( list,
					styleSelectionView,
					styleButtons,
					multipleChoiceText,
					multipleChoicesEnabled,
					mainScreenTitle ),
					0 );
        }
	}

	/**
	 * Builds one row per edition and returns the rows with the index of the last selected one, or
	 * 0. Example: [A, B default] with nothing stored marks B, returns 1 and makes [B] the working
	 * selection. With "A" stored, A is marked and 0 is returned, but the working selection stays
	 * untouched because A is not default.
	 */
	private Tuple<List<ConfigurationRecyclerModel>, Integer> gatherLocalEditions(List<FirebaseConfigLocalEdition> localEditions) {
		int selected = 0;
		int i = 0;
		List<String> userSelection = loadModel();
		List<ConfigurationRecyclerModel> list = new ArrayList<>();
    	for (FirebaseConfigLocalEdition localEdition : localEditions) {
    		ConfigurationRecyclerModel model = new ConfigurationRecyclerModel(localEdition.name, localEdition.id);
    		model.setMeta(localEdition);
		    for (String storedId : userSelection) {
		    	if (storedId.contentEquals(SharedPreferencesModule.KEY_NOT_FOUND)) {
		    		model.setUserSelection(localEdition.isDefault);
				    if ( localEdition.isDefault ) {
					    List<String> ids = new ArrayList<>();
					    ids.add(localEdition.id);
					    selectedViewModel = new MainViewModel.UserRessortSelectionData(parentId, ids);
					    selectedViewModel.setMeta( localEdition );
				    }
			    }
			    else if (storedId.contentEquals(model.getId())) {
				    model.setUserSelection(true);
				    if ( localEdition.isDefault ) {
				    	List<String> ids = new ArrayList<>();
					    ids.add(localEdition.id);
					    selectedViewModel = new MainViewModel.UserRessortSelectionData(parentId, ids);
					    selectedViewModel.setMeta( localEdition );
				    }
			    }
		    }
		    list.add(model);
		    // A later match overwrites an earlier one, so the last selected row wins.
		    if (model.isUserSelection()) selected = i;
		    i++;
	    }
		return new Tuple<>(list, selected);
	}

	/**
	 * Restores the stored comma-separated ids. It starts an empty selection when nothing is
	 * stored.
	 */
	private void prefillSelectedViewModel() {
		String selectionString = sharedPreferencesModule.getStringSynchronously( key );
		if (!selectionString.equals(SharedPreferencesModule.KEY_NOT_FOUND)) {
			List<String> selectionIdList = new ArrayList<>();
			if ( selectionString.contains(",") ) {
				selectionIdList = Arrays.asList( selectionString.split(",") );
			} else {
				selectionIdList.add( selectionString );
			}
			selectedViewModel = new MainViewModel.UserRessortSelectionData(parentId, selectionIdList);
		} else {
			selectedViewModel = new MainViewModel.UserRessortSelectionData(parentId, new ArrayList<>());
		}
	}

	/*
	Returns a <b>copy</b> of the passed list, that has all elements marked
	as selected, and added to the top of the list.
	 */
	private List<ConfigurationRecyclerModel> getSortedModelList( List<ConfigurationRecyclerModel> list ) {
		// Stable partition: [a, b*, c, d*] becomes [b*, d*, a, c], with each group keeping its
		// original order.
		List<ConfigurationRecyclerModel> sortedList = new ArrayList<>();
		List<ConfigurationRecyclerModel> temp = new ArrayList<>( list );
		for ( ConfigurationRecyclerModel model : list ) {
			if ( model.isUserSelection() ) {
				sortedList.add( model );
				temp.remove( model );
			}
		}
		sortedList.addAll(temp);
		return sortedList;
	}

	/**
	 * Indicates what to do once the current save operation is
	 * successfully completed
	 */
	enum PostOperationType
	{
		/**
		 * Close this view, nothing more
		 */
		CLOSE,
		/**
		 * Close this view, and start onboarding again, with the next step
		 */
		RESUME_ONBOARDING;
	}

}
