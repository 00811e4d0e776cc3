package de.fenrevia.funke_newsapp.presentation.model.article;

/**
 * Data an article page is drawn from; the article page loads its content into a web view and
 * draws nothing from it, so it holds nothing.
 */
public class ArticleViewData {
}
