/*
 * Turns the ressorts loaded for the current top-menu tab, or for its stored sub-ressort selection,
 * into one flat list of teaser cells and publishes it as a RessortModel through LiveData.
 * setConfig stores the tab id, title and display flags, and setStructure then starts a load that
 * reads that id, so setConfig is expected to run first. Both load paths resolve the sub-ressort
 * from the active bottom tab's top menu and shared preferences, fetch on the IO scheduler and hand
 * the result to handleRessort on the main scheduler. handleRessort adds header, selector, article
 * and footer cells per ressort, sorts merged multi-selections and posts the model. The
 * CompositeDisposable is shared state: setConfig and setStructure replace it, and onCleared
 * disposes it.
 */
package de.fenrevia.funke_newsapp.presentation.page.livedata;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.component.module.ThreadingModule;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigAdScheme;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigRessortBlockAdScheme;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigRessortSettings;
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.funke_newsapp.data.app.model.ressort.Ressort;
import de.fenrevia.funke_newsapp.data.app.model.structure.Structure;
import de.fenrevia.funke_newsapp.data.app.model.structure.StructureRessort;
import de.fenrevia.funke_newsapp.data.app.model.structure.StructureRessortChild;
import de.fenrevia.funke_newsapp.data.app.repository.DataSourceStrategy;
import de.fenrevia.funke_newsapp.data.app.repository.ressort.RessortUseCase;
import de.fenrevia.funke_newsapp.presentation.model.ressort.RessortModel;
import de.fenrevia.funke_newsapp.presentation.page.ressort.RessortComparator;
import de.fenrevia.funke_newsapp.presentation.page.teasers.ArticleMeta;
import de.fenrevia.funke_newsapp.presentation.page.teasers.ExtraTypes;
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserAdapter;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseModel;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.ResortBlockFooterCell;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.ResortBlockHeaderCell;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.ResortCellDivider;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;
import de.fenrevia.funke_newsapp.util.Util;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Pair;

import timber.log.Timber;

public class RessortViewModel extends ViewModel {

	/**
	 * Joins several sub-ressort ids into one stored selection, for example "a,b"; any selection id
	 * containing it is handled as a merged multi-selection.
	 */
	public static final String MULTIPLE_RESORTS_SEPARATOR = ",";
	/**
	 * Title of the synthetic child that getCurrentSubId builds for a multi-selection.
	 */
	private static final String MULTIPLE_RESORTS_SELECTION_TITLE = "Ihre Auswahl";

	/**
	 * Gets one RessortModel per finished load through postValue, so a value may arrive from any
	 * thread.
	 */
	public MutableLiveData<RessortModel> ressortModelLiveData = new MutableLiveData<>();

	/**
	 * Set by setConfig; identifies the top-menu tab and is the request id whenever no sub-ressort
	 * is selected.
	 */
	private String ressortId;
	private String ressortTitle;

	/**
	 * Only tested for null in getCurrentSubRessort; the tab lookup itself goes through
	 * RessortPagerViewModel.activeBottomNavigationTab.
	 */
	private Structure structure;
	private boolean overrideLabel = false;
	private boolean showHeadersFooters = false;

	private boolean showRessortsForStartPage = false;
	/**
	 * Holds the running load subscriptions; disposing it when it is replaced stops older results
	 * from reaching handleRessort.
	 */
	CompositeDisposable compositeDisposable;

	private ThreadingModule threadingModule;
	private RessortUseCase ressortUseCase;

    /**
     * Taken from the first ressort of each non-empty load.
     */
    public boolean isPaywallDisabled;

    /**
     * loadFromCloud creates a new container if this one has been nulled here.
     */
    @Override
	protected void onCleared() {
		if (compositeDisposable != null){
			compositeDisposable.dispose();
			compositeDisposable = null;
		}

		Timber.d("onCleared %s", this);
		super.onCleared();
	}

	/**
	 * Fetched from the app component on first use and cached for later calls.
	 */
	private ThreadingModule getThreadingModule() {
		if (threadingModule == null) {
			threadingModule = App.getComponent().getThreadingModule();
		}
		return threadingModule;
	}

	/**
	 * Lazily fetched and cached like the threading module.
	 */
	private RessortUseCase getRessortUseCase() {
		if (ressortUseCase == null) {
			ressortUseCase = App.getComponent().getDataModule().getRessortUseCase();
		}
		return ressortUseCase;
	}

	/**
	 * Cancels pending loads, starts a fresh container and reloads right away with the ANY strategy
	 * before the use case receives the structure.
	 */
	public void setStructure(Structure structure) {
		this.structure = structure;
		if (compositeDisposable != null) {
			compositeDisposable.dispose();
		}
		compositeDisposable = new CompositeDisposable();
		reload();
		RessortUseCase ressortUseCase = App.getComponent().getDataModule().getRessortUseCase();
		ressortUseCase.setStructure(structure);
	}

	/**
	 * Cancels pending loads but starts none; a later setStructure or reload is needed to fetch
	 * data for the new tab.
	 */
	public void setConfig(String ressortTitle, String ressortId, boolean overrideLabel, boolean showHeadersFooters, boolean showRessortsForStartPage) {
		if (compositeDisposable != null) {
			compositeDisposable.dispose();
		}
		compositeDisposable = new CompositeDisposable();
		this.ressortTitle = ressortTitle;
		this.ressortId = ressortId;
		this.overrideLabel = overrideLabel;
		this.showHeadersFooters = showHeadersFooters;
		this.showRessortsForStartPage = showRessortsForStartPage;
	}

	public String getRessortId() {
		return ressortId;
	}

	public String getRessortTitle() {
		return ressortTitle;
	}

	/**
	 * Returns the lowercase stored selection for the tab whose id equals ressortId, or null when
	 * structure is null, no tab matches, or the matching tab has no children. The preference key
	 * comes from the lowercased ressortId. Cleanup example: a stored ",a,,b," becomes ",a,b,"
	 * after the double-separator replace, then "a,b," and finally "a,b", which is written back.
	 */
	private String getCurrentSubRessort() {
		if (structure == null) {
			return null;
		}

		String subRessort = null;
		for (StructureRessort topMenuTab : RessortPagerViewModel.activeBottomNavigationTab.getTopmenu()) {
			if (topMenuTab.id.equals(ressortId)) {
				if (topMenuTab.children != null && topMenuTab.children.size() > 0) {
					SharedPreferencesModule sharedPreferencesModule = App.getComponent().getDataModule().getSharedPreferencesModule();
					String ressortIdKey = Util.getRessortIdKey(ressortId.toLowerCase());

					// no stored selection yet: store the default child, or the first one
					if (sharedPreferencesModule.getStringSynchronously(ressortIdKey).equals(SharedPreferencesModule.KEY_NOT_FOUND)) {
						for (StructureRessortChild child : topMenuTab.children) {
							// If several children are flagged as default, the last one in the list
							// wins.
							if (child.isDefault) {
								subRessort = child.id.toLowerCase();
							}
						}
						if (subRessort == null) {
							subRessort = topMenuTab.children.get(0).id.toLowerCase();
						}
						// Keeps the not-found marker itself from being stored as a selection.
						if (!subRessort.equalsIgnoreCase(SharedPreferencesModule.KEY_NOT_FOUND)) {
							sharedPreferencesModule.putStringSynchronously(ressortIdKey, subRessort);
						}
					}

					// Reads again so either the value just stored or an earlier user choice is
					// used.
					subRessort = sharedPreferencesModule.getStringSynchronously(ressortIdKey);

					// clean up a stored selection containing the not-found marker or stray separators
					if (subRessort.contains(SharedPreferencesModule.KEY_NOT_FOUND) || subRessort.startsWith(MULTIPLE_RESORTS_SEPARATOR) || subRessort.endsWith(MULTIPLE_RESORTS_SEPARATOR)) {
						subRessort = subRessort.replace(SharedPreferencesModule.KEY_NOT_FOUND, "").replace(",,", ",");
						if (subRessort.startsWith(MULTIPLE_RESORTS_SEPARATOR)) {
							subRessort = subRessort.substring(1);
						}
						if (subRessort.endsWith(MULTIPLE_RESORTS_SEPARATOR)) {
							subRessort = subRessort.substring(0, subRessort.length() - 1);
						}
						sharedPreferencesModule.putStringSynchronously(ressortIdKey, subRessort);
					}
					// Stops at the first tab whose id matches.
					break;
				}
			}
		}

		return subRessort;
	}

	/**
	 * For a multi-selection it returns a new child whose id is the joined selection and whose
	 * parent is ressortId. Otherwise it returns the child of the matching tab whose id equals the
	 * stored id exactly, case included, and null when none does.
	 */
	public StructureRessortChild getCurrentSubId() {
		String currentRessortId = getCurrentSubRessort();
		if (currentRessortId != null) {
			if (currentRessortId.contains(MULTIPLE_RESORTS_SEPARATOR)) {
				return new StructureRessortChild(currentRessortId, MULTIPLE_RESORTS_SELECTION_TITLE, ressortId, false);
			} else {
				for (StructureRessort topMenuTab : RessortPagerViewModel.activeBottomNavigationTab.getTopmenu()) {
					if (topMenuTab.id.contentEquals(ressortId)) {
						for (StructureRessortChild child : topMenuTab.children) {
							if (child.id.contentEquals(currentRessortId)) {
								return child;
							}
						}
					}
				}
			}
		}

		return null;
	}

	public void reload() {
		load();
	}

	public void reloadFromCloud(boolean isLoadmore) {
		loadFromCloud(isLoadmore);
	}

	/**
	 * Uses the ANY strategy without load-more, requesting the sub-ressort id when one is selected
	 * and ressortId otherwise. The map bundles the list with the app's current config holder.
	 * Errors are only logged.
	 */
	protected void load() {
		StructureRessortChild subId = getCurrentSubId();
		if (subId == null) {
			compositeDisposable.add(
					getRessortUseCase().getResorts(DataSourceStrategy.ANY, ressortId, false)
							.map(ressortList -> new TemporaryRessortDataHolder(ressortList, App.getFirebaseDataHolder(), ressortId))
							.subscribeOn(getThreadingModule().getIoScheduler())
							.observeOn(getThreadingModule().getMainScheduler())
							.subscribe(this::handleRessort, Timber::e));
		} else {
			compositeDisposable.add(
					getRessortUseCase().getResorts(DataSourceStrategy.ANY, subId.id, false)
							.map(ressortList -> new TemporaryRessortDataHolder(ressortList, App.getFirebaseDataHolder(), subId.id))
							.subscribeOn(getThreadingModule().getIoScheduler())
							.observeOn(getThreadingModule().getMainScheduler())
							.subscribe(this::handleRessort, Timber::e));
		}
	}

	/**
	 * Same routing as load but with CLOUD_ONLY and the caller's load-more flag; errors go to
	 * handleError.
	 */
	private void loadFromCloud(boolean isLoadmore) {
		if (compositeDisposable == null) {
			compositeDisposable = new CompositeDisposable();
		}

		StructureRessortChild subId = getCurrentSubId();
		if (subId == null) {
			compositeDisposable.add(
					getRessortUseCase().getResorts(DataSourceStrategy.CLOUD_ONLY, ressortId, isLoadmore)
							.map(ressortList -> new TemporaryRessortDataHolder(ressortList, App.getFirebaseDataHolder(), ressortId))
							.subscribeOn(getThreadingModule().getIoScheduler())
							.observeOn(getThreadingModule().getMainScheduler())
							.subscribe(this::handleRessort, this::handleError));
		} else {
			compositeDisposable.add(
					getRessortUseCase().getResorts(DataSourceStrategy.CLOUD_ONLY, subId.id, isLoadmore)
							.map(ressortList -> new TemporaryRessortDataHolder(ressortList, App.getFirebaseDataHolder(), subId.id))
							.subscribeOn(getThreadingModule().getIoScheduler())
							.observeOn(getThreadingModule().getMainScheduler())
							.subscribe(this::handleRessort, this::handleError));
		}
	}

	/**
	 * Only flavors whose block starts with a welcome article hide the button: for counts 0, 1 and
	 * 2 with a first ressort of one card this gives false, false, true; without a one-card first
	 * ressort it gives false, true, true. Other flavors always get true.
	 */
	private boolean checkIfAllowedToShowMoreButton(int ressortCount, boolean firstRessortWithOneCell) {
		boolean resortBlockFirstItemIsWelcomeArticle = FlavorConfigurator.Companion.configuration().resortBlockFirstItemIsWelcomeArticle();

		boolean showMoreButton = true;

		if (resortBlockFirstItemIsWelcomeArticle) {
			if (ressortCount == 0)
				return false;
			if ((firstRessortWithOneCell && ressortCount == 1)) {
				return false;
			}
		}
		return showMoreButton;
	}

	/**
	 * Never true for the first ressort, and only with blocks enabled and headers/footers on. The
	 * hide list is checked only when getHideHeaderForRessortIds is non-null, and it matches
	 * ressort ids case-insensitively.
	 */
	private boolean isAllowedToShowHeader(Ressort ressort, boolean isFirstRessort, FirebaseDataHolder firebaseDataHolder) {
		if (Util.isRessortsBlockEnabled() && showHeadersFooters && !isFirstRessort) {
			FirebaseConfigRessortSettings ressortBlocksSettings = firebaseDataHolder.config.ressortBlocksSettings;
			if (ressortBlocksSettings != null && ressortBlocksSettings.getHideHeaderForRessortIds() != null) {
				List<String> ressortListWhereHeaderHidden = ressortBlocksSettings.getRessortListWhereHeaderHidden();
				if (ressortListWhereHeaderHidden != null && ressortListWhereHeaderHidden.size() > 0) {
					if (listContainsString(ressortListWhereHeaderHidden, ressort.id)) {
						return false;
					}
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * When the title equals the start ressort title and that ressort carries a non-null footer
	 * flag, the result is that flag AND showMoreButton. Otherwise showMoreButton is ignored and
	 * the footer shows unless the id is in the footer hide list.
	 */
	private boolean isAllowedToShowFooter(boolean showMoreButton, String ressortId, String ressorttitle, FirebaseDataHolder firebaseDataHolder) {
		// Don't show footer if ressortTitle is empty or missing
		if (ressorttitle == null || ressorttitle.isEmpty()) {
			return false;
		}

		Pair<String, Boolean> startRessortTitleAndFooterEnabled = Util.getStartRessortTitleAndFooterEnabled();

		boolean isStartSRessortAndOverrideAvailable = (startRessortTitleAndFooterEnabled.getFirst() != null && startRessortTitleAndFooterEnabled.getFirst().equals(ressorttitle))
				&& startRessortTitleAndFooterEnabled.getSecond() != null;
		if (isStartSRessortAndOverrideAvailable) {
			return startRessortTitleAndFooterEnabled.getSecond() && showMoreButton;
		} else {
			FirebaseConfigRessortSettings ressortBlocksSettings = firebaseDataHolder.config.ressortBlocksSettings;
			if (ressortBlocksSettings != null && ressortBlocksSettings.getHideFooterForRessortIds() != null) {
				List<String> ressortListWhereFooterHidden = ressortBlocksSettings.getRessortListWhereFooterHidden();
				if (ressortListWhereFooterHidden != null && ressortListWhereFooterHidden.size() > 0) {
					if (listContainsString(ressortListWhereFooterHidden, ressortId)) {
						return false;
					}
				}
			}
			return true;
		}
	}

	/**
	 * Builds the cell list in ressort order, then sorts it when the selection is merged, and posts
	 * one RessortModel.
	 */
	private void handleRessort(TemporaryRessortDataHolder ressortDataHolder) {
		FirebaseDataHolder holder = ressortDataHolder.firebaseDataHolder;
		List<BaseModel> ressortModels = new ArrayList<>();
		List<Ressort> ressorts = ressortDataHolder.ressorts;
		if (ressorts != null && !ressorts.isEmpty()) {
			isPaywallDisabled = ressorts.get(0).paywallGloballyDisabled;
			List<FirebaseConfigRessortBlockAdScheme> ressortBlockAdScheme = ressortDataHolder.firebaseDataHolder.config.ressortBlockAdScheme;
			List<FirebaseConfigAdScheme> startpageAdScheme = ressortDataHolder.firebaseDataHolder.config.startpageAdScheme;
			List<FirebaseConfigAdScheme> firebaseConfigAdScheme = ressortDataHolder.firebaseDataHolder.config.adScheme;

			boolean ressortsBlockEnabled = Util.isRessortsBlockEnabled();
			boolean firstRessortWithOneCell = false;

			int ressortCounter = 0;
			boolean isFirstRessort = true;
			boolean isMergedContents = false;
			for (Ressort ressort : ressorts) {

				// Set only from the first ressort and kept for the rest of the loop, so it feeds
				// every later button check.
				if (ressortCounter == 0) {
					if(ressort.articleCards.size() == 1){
						firstRessortWithOneCell = true;
					}
				}

				boolean allowedToShowMoreButton = checkIfAllowedToShowMoreButton(ressortCounter, firstRessortWithOneCell);

				boolean isRessortHeaderAllowed = isAllowedToShowHeader(ressort, isFirstRessort, holder);
				if (isRessortHeaderAllowed
						&& ressort.title != null
						&& !ressort.title.isEmpty()) {
					ressortModels.add(new ResortBlockHeaderCell(ressort.title));
				}

				// Read again for each ressort, which also reads shared preferences each time.
				StructureRessortChild currentSubId = getCurrentSubId();
				if (currentSubId != null && currentSubId.id.contains(RessortViewModel.MULTIPLE_RESORTS_SEPARATOR)) {
					isMergedContents = true;
				}

				// isFirstRessort is passed as addChildCell, so only the first ressort
				// carries the sub-ressort selector cell.
				ArrayList<BaseModel> ressortCells = doHandleRessort(ressort, holder, new ArrayList<>(), isFirstRessort, currentSubId);

				// the ad schemes are walked through, but no ad cells are inserted here
				if (ressortsBlockEnabled && showRessortsForStartPage) {
					if (ressortBlockAdScheme != null) {
						for (FirebaseConfigRessortBlockAdScheme adScheme : ressortBlockAdScheme) {
						}
					}
				} else if (ressortsBlockEnabled && !showRessortsForStartPage) {
					if (firebaseConfigAdScheme != null) {
						for (FirebaseConfigAdScheme adScheme : firebaseConfigAdScheme) {
						}
					}
				} else if (!ressortsBlockEnabled && isFirstRessort) {
					if (showRessortsForStartPage) {
						if (startpageAdScheme != null) {
							for (FirebaseConfigAdScheme adScheme : startpageAdScheme) {
							}
						}

					} else {
						if (firebaseConfigAdScheme != null) {
							for (FirebaseConfigAdScheme adScheme : firebaseConfigAdScheme) {
							}
						}
					}
				}

				// Article cells go after the optional header and before the optional footer.
				ressortModels.addAll(ressortCells);

				// On the start page the footer is filtered by isAllowedToShowFooter; on other
				// pages it is always added once blocks and headers/footers are on.
				if (ressortsBlockEnabled && showHeadersFooters) {
					if (showRessortsForStartPage) {
						if (isAllowedToShowFooter(allowedToShowMoreButton, ressort.id, ressort.title, holder)) {
							ressortModels.add(new ResortBlockFooterCell(ressort));
						}
					} else {
						ressortModels.add(new ResortBlockFooterCell(ressort));
					}
				}

				isFirstRessort = false;
				ressortCounter += 1;
			}

			// Without headers or footers, a merged list keeps only CellModels that carry a card,
			// sorted by RessortComparator, with the first model put back in front when its cell id
			// holds the separator, which is the case for the selector cell built from the joined
			// selection. Header, footer, divider and card-less cells are dropped. Any exception
			// leaves ressortModels as it was.
			if (!showHeadersFooters && isMergedContents) {
				try {
					List<Integer> keptPositions = new ArrayList<>();
					List<BaseModel> sortedCells = new ArrayList<>();

					for (BaseModel baseModel : ressortModels) {
						if (baseModel instanceof CellModel && ((CellModel) baseModel).getCard() != null) {
							sortedCells.add(baseModel);
						}
					}

					Collections.sort(sortedCells, new RessortComparator());


					if(ressortModels.size() > 0) {
						CellModel cellModel = (CellModel) ressortModels.get(0);
						if (cellModel.getCellId().contains(MULTIPLE_RESORTS_SEPARATOR)) {
							sortedCells.add(0, ressortModels.get(0));
						}
					}

					for (Integer positioningPointer : keptPositions) {
						BaseModel cellModel = ressortModels.get(positioningPointer);
						sortedCells.add(positioningPointer, cellModel);
					}

					ressortModels = sortedCells;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (isMergedContents) {
				try {
					Collections.sort(ressortModels, new RessortComparator());
				} catch (Exception e){
					e.printStackTrace();
				}
			}


			RessortModel result = null;
			// With blocks enabled the model records the first ressort's id and the block flag;
			// otherwise ressortId fills both id slots. Both take the tracking value from the first
			// ressort.
			if (ressortsBlockEnabled) {
				Ressort firstRessort = ressorts.get(0);
				result = new RessortModel(ressortId, firstRessort.id, firstRessort.ivw, ressortModels, true);
			} else {
				result = new RessortModel(ressortId, ressortId, ressorts.get(0).ivw, ressortModels, false);
			}

			ressortModelLiveData.postValue(result);
		} else {
			// An empty load reaches the page too, which then shows an empty list.
			ressortModelLiveData.postValue(new RessortModel(ressortId, ressortId, null, ressortModels, false));
		}
	}


	/**
	 * Appends, in order, an HTML cell when the ressort has an HTML URL, the selector cell when
	 * addChildCell is set, and the article cells. On the start page, with blocks enabled and
	 * flavor sorting allowed, the entire list is then sorted, HTML and selector cells included.
	 * The label pass changes the ressort's ArticleCard objects in place: with title "Sport" and
	 * marks ["Sport"], an empty label becomes "Sport" and is kept, while a label "Live" is
	 * cleared.
	 */
	private ArrayList<BaseModel> doHandleRessort(Ressort ressort, FirebaseDataHolder holder, ArrayList<BaseModel> models, boolean addChildCell, StructureRessortChild childCell) {
		if (ressort != null && ressort.htmlUrl != null && !ressort.htmlUrl.isEmpty()) {
			models.add(new CellModel(ressort.id, ressort.htmlUrl, ressort.htmlContent));
		}

		if (ressort == null || ressort.articleCards == null) {
			return models;
		}

		// The selector cell's type makes it render as the sub-ressort picker; its ressort id is
		// the tab id, not the child id.
		if (childCell != null) {
			CellModel childCellModel = new CellModel(childCell.id, childCell.title, null, TeaserAdapter.TYPE_RESSORT_SELECTOR, ArticleMeta.NORMAL, ExtraTypes.NO, false, null, null, "", CellModel.LABELSTYLE.DEFAULT);
			childCellModel.setRessortId(ressortId);
			if (addChildCell) {
				models.add(childCellModel);
			}
		}

		models.addAll(getArticleCardsFrom(ressort));

		if (showRessortsForStartPage) {

			if (Util.isRessortsBlockEnabled() && FlavorConfigurator.Companion.configuration().allowSortingWithinResortBlocks()) {
				Collections.sort(models, new RessortComparator());
			}
		}

		if (overrideLabel && holder.config.isLabelActive) {
			for (ArticleCard articleCard : ressort.articleCards) {
				if (articleCard.label == null || articleCard.label.isEmpty()) {
					articleCard.label = ressort.title;
				}
			}

			List<String> startRessortMarksList = holder.config.startRessortMarksList;
			if (startRessortMarksList != null && startRessortMarksList.size() > 0) {
				for (ArticleCard articleCard : ressort.articleCards) {
					if (!listContainsString(startRessortMarksList, articleCard.label)) {
						articleCard.label = "";
					}
				}
			}
		}

		return models;
	}

	/**
	 * Maps each card by view type. Most-read cards are numbered from 1, and the count runs on
	 * across the whole ressort. A card counts as last when the next card is not most-read: types
	 * most-read, most-read, normal give numbers 1 and 2, with last flags false and true.
	 */
	private List<BaseModel> getArticleCardsFrom(Ressort ressort) {
		List<BaseModel> articleCards = new ArrayList<>();
		int listDividerIndex = 1;

		for (int pos = 0; pos < ressort.articleCards.size(); pos++) {
			ArticleCard card = ressort.articleCards.get(pos);

			if (card.viewType == TeaserAdapter.TYPE_ARTICLE_GROUP_HEADLINE) {
				articleCards.add(new ResortBlockHeaderCell(card.title));
			} else if (card.viewType == TeaserAdapter.TYPE_DIVIDER) {
				articleCards.add(new ResortCellDivider());
			} else if (card.viewType == TeaserAdapter.TYPE_ARTICLE_MOST_READ) {
				boolean isLastCard = !((ressort.articleCards.size() > (pos + 1)) && (ressort.articleCards.get(pos + 1).viewType == TeaserAdapter.TYPE_ARTICLE_MOST_READ));
				articleCards.add(new CellModel(card, listDividerIndex, isLastCard));
				listDividerIndex++;
			} else {
				articleCards.add(new CellModel(card));
			}
		}

		return articleCards;
	}

	/**
	 * Compares case-insensitively; a null search string never matches.
	 */
	private boolean listContainsString(List<String> list, String theString) {
		for (String ressortFromList : list) {
			if (ressortFromList.equalsIgnoreCase(theString))
				return true;
		}
		return false;
	}

	/**
	 * Only logs, so the LiveData keeps its previous model after a failed cloud load.
	 */
	private void handleError(Throwable throwable) {
		Timber.e(throwable);
	}

	/**
	 * Carries the loaded list, the config holder and the requested id together from the IO thread
	 * to handleRessort.
	 */
	public static class TemporaryRessortDataHolder {
		public List<Ressort> ressorts;
		public FirebaseDataHolder firebaseDataHolder;
		public String requestRessortId;

		public TemporaryRessortDataHolder(List<Ressort> ressorts, FirebaseDataHolder firebaseDataHolder, String requestRessortId) {
			this.ressorts = ressorts;
			this.firebaseDataHolder = firebaseDataHolder;
			this.requestRessortId = requestRessortId;
		}
	}
}
