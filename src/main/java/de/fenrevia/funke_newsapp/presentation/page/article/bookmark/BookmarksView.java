package de.fenrevia.funke_newsapp.presentation.page.article.bookmark;

import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView;

import java.util.List;

/**
 * Receives the bookmarked cards from BookmarksPresenter. It has a single method, so the article
 * pager passes a lambda.
 */
public interface BookmarksView extends PresenterView {

    /**
     * The cards come newest first, and each card's position is also its page in the article pager.
     */
    void onBookmarksAvailable(List<ArticleCard> list);
}
