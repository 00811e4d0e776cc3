/*
 * Serves ressort lists according to a DataSourceStrategy: cloud only, the in-memory RessortCache
 * only, or cache first with cloud as the fallback. Cloud results are first passed through
 * cache.save and then reshaped by getResortsFromRootResort. A single ressort is returned as it is,
 * several ressorts are either kept apart or merged into one depending on Firebase settings, and an
 * HTML page is wrapped as a ressort with no cards. Article cards are copied with their ressort
 * title as label and, when config asks for it, sorted with ArticleComparator.
 */
package de.fenrevia.funke_newsapp.data.app.repository.ressort;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.component.module.ThreadingModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfig;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigRessortSettings;
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.funke_newsapp.data.app.model.ressort.Ressort;
import de.fenrevia.funke_newsapp.data.app.model.ressort.RootRessort;
import de.fenrevia.funke_newsapp.data.app.repository.DataSourceStrategy;
import de.fenrevia.funke_newsapp.presentation.page.article.ArticleComparator;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class RessortRepository {

    private final RessortCache cache;
    private final RessortCloud cloud;

    public RessortRepository(RessortCache cache, RessortCloud cloud) {
        this.cache = cache;
        this.cloud = cloud;
    }

    /**
     * Any strategy other than CLOUD_ONLY and TEST_CACHE_ONLY falls through to cache first.
     */
    public Single<List<Ressort>> fetchResort(DataSourceStrategy dataSourceStrategy, String ressortApiUrl, String ressortId) {
        if (dataSourceStrategy.equals(DataSourceStrategy.CLOUD_ONLY)) {
            return getRessortFromServerAndCache(ressortApiUrl, ressortId);
        } else if (dataSourceStrategy.equals(DataSourceStrategy.TEST_CACHE_ONLY)) {
            return getRessortFromCacheOnly(ressortId);
        }
        return getRessortFromCacheFirst(ressortApiUrl, ressortId);
    }

    /**
     * The network call is subscribed on the IO scheduler, but observeOn moves the rest to the main
     * scheduler, so cache.save and the reshaping run on the main thread.
     */
    private Single<List<Ressort>> getRessortFromServerAndCache(String ressortApiUrl, String ressortId) {
        ThreadingModule threadingModule = App.getComponent().getThreadingModule();
        return cloud.get(ressortApiUrl, ressortId)
                .subscribeOn(threadingModule.getIoScheduler()) // cloud operations get subscribed from IO threads
                .observeOn(threadingModule.getMainScheduler())
                .flatMap(ressortResponse -> cache.save(ressortResponse, ressortId))
                .map(ressortResponse -> getResortsFromRootResort(ressortResponse, ressortId));
    }

    /**
     * Returns null when the response is null, or when it has neither ressorts nor HTML content.
     */
    private List<Ressort> getResortsFromRootResort(RootRessort ressortResponse, String resortId) {
        if (ressortResponse != null) {
            List<Ressort> ressorts = ressortResponse.ressorts;
            List<Ressort> updatedRessorts = new LinkedList<>();
            FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
            if (ressorts != null && !ressorts.isEmpty()) {
                // With several ressorts, the blocks setting decides between keeping them separate
                // and merging them; any missing Firebase holder, config or settings leads to the
                // merge.
                if (ressorts.size() > 1) {
                    if (firebaseDataHolder != null) {
                        FirebaseConfig config = firebaseDataHolder.config;
                        if (config != null) {
                            FirebaseConfigRessortSettings ressortBlocksSettings = config.ressortBlocksSettings;
                            // Each ressort is copied with relabeled cards and the root's HTML
                            // fields, keeping its own id, title, ad zone and ivw.
                            if (ressortBlocksSettings != null && ressortBlocksSettings.getEnabled()) {
                                // when ressort blocks are enabled, each ressort is kept separately
                                for (Ressort r : ressorts) {
                                    List<ArticleCard> updatedArticleCards = setLabelsAndSortArticleCards(r.title, r.articleCards);
                                    if (config.sortArticleCardsInRessorts) {
                                        Collections.sort(updatedArticleCards, new ArticleComparator());
                                    }
                                    updatedRessorts.add(new Ressort(r.id, r.title, r.adzone, r.ivw, updatedArticleCards, r.paywallGloballyDisabled, ressortResponse.htmlBaseUrl, ressortResponse.htmlContent));
                                }
                                return updatedRessorts;
                            }
                        }
                    }
                    // merge the article cards of all ressorts into a single ressort
                    String adZone = ressortResponse.adzone != null && !ressortResponse.adzone.isEmpty() ? ressortResponse.adzone : ressorts.get(0).adzone;
                    String ivwId = ressortResponse.ivw != null && !ressortResponse.ivw.isEmpty() ? ressortResponse.ivw : ressorts.get(0).ivw;
                    // Cards are concatenated in ressort order, so without sorting the first
                    // ressort's cards come first.
                    List<ArticleCard> allArticleCards = new ArrayList<>();
                    for (Ressort r : ressorts) {
                        allArticleCards.addAll(setLabelsAndSortArticleCards(r.title, r.articleCards));
                    }
                    // The merged list is sorted as a whole, mixing cards from different ressorts.
                    if (firebaseDataHolder != null && firebaseDataHolder.config != null && firebaseDataHolder.config.sortArticleCardsInRessorts) {
                        Collections.sort(allArticleCards, new ArticleComparator());
                    }
                    // The merged ressort takes the requested id, an empty title and the paywall
                    // flag of the first ressort only.
                    updatedRessorts.add(new Ressort(resortId, "", adZone, ivwId, allArticleCards, ressorts.get(0).paywallGloballyDisabled, ressortResponse.htmlBaseUrl, ressortResponse.htmlContent));
                } else {
                    // A single ressort is returned as received, without relabeling or sorting its
                    // cards.
                    updatedRessorts.add(ressorts.get(0));
                }
                return updatedRessorts;
            } else if (ressortResponse.htmlContent != null) { // the response was an html page instead of ressort data
                // An HTML page becomes one ressort with empty ad zone and ivw, no cards and
                // paywallGloballyDisabled set to true.
                updatedRessorts.add(new Ressort(resortId, "", "", "", new ArrayList<ArticleCard>(), true, ressortResponse.htmlBaseUrl, ressortResponse.htmlContent));
                return updatedRessorts;
            }
        }
        return null;
    }

    /**
     * Only copies the cards, putting ressortTitle in the label position and taking every other
     * field from the source card; it does no sorting. Null or empty input gives an empty list.
     */
    private List<ArticleCard> setLabelsAndSortArticleCards(String ressortTitle, List<ArticleCard> articleCards) {
        List<ArticleCard> updatedList = new ArrayList<>();
        if (articleCards != null && !articleCards.isEmpty()) {
            for (ArticleCard articleCard : articleCards) {
                ArticleCard updatedArticleCard = new ArticleCard(articleCard.id, articleCard.pictureUrl, articleCard.title,
                        articleCard.topic, articleCard.teaserText,
                        articleCard.teaserLocation,
                        articleCard.publishDate, articleCard.updatedAt, articleCard.articleId, articleCard.shareUrl,
                        articleCard.articleUrl,
                        articleCard.isPremium, ressortTitle, articleCard.labelColor, articleCard.viewType,
                        articleCard.characteristics, articleCard.teaserIcon, articleCard.pictureUrlWide,
                        articleCard.author, articleCard.articleIndex, articleCard.flags, articleCard.variant, articleCard.teasers, articleCard.ressortPath);
                updatedList.add(updatedArticleCard);
            }
        }
        return updatedList;
    }

    /**
     * The cloud Single is built right away but subscribed only if the cache Maybe completes empty.
     */
    private Single<List<Ressort>> getRessortFromCacheFirst(String ressortApiUrl, String ressortId) {
        return cache
                .get(ressortId) // try cache
                .switchIfEmpty(getRessortFromServerAndCache(ressortApiUrl, ressortId)); // otherwise ask the cloud
    }

    /**
     * toSingle fails with NoSuchElementException when the id is not cached.
     */
    private Single<List<Ressort>> getRessortFromCacheOnly(String ressortId) {
        return cache
                .get(ressortId) // try cache
                .toSingle();
    }
}
