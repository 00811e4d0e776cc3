package de.fenrevia.funke_newsapp.presentation.page.mycontent.read;

import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView;

import java.util.List;

/**
 * Receives the read articles from ReadArticlesPresenter. It has a single method, so the article
 * pager passes a lambda.
 */
public interface ReadArticlesView extends PresenterView {

    /**
     * Keep this the only abstract method, because the article pager implements it as a lambda.
     */
    void onReadArticlesAvailable(List<ArticleCard> readArticles);
}
