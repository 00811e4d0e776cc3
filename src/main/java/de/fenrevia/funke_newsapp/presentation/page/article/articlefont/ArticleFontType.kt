package de.fenrevia.funke_newsapp.presentation.page.article.articlefont

/**
 * The article font sizes. `val` is stored under "key_article_font_size" and sent to the article
 * page as cookie pp_fs and as fontSizeChanged(val); -1 is kept free as "nothing stored".
 */
enum class ArticleFontType(val `val`: Long) {
    /**
     * Stored and sent to the article page, so renumbering would change the meaning of saved sizes.
     */
    Small(1),
    Medium(2),
    Large(3)
}
