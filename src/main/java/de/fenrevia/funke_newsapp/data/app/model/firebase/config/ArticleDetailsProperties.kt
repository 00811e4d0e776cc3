/*
 * Gson fills the nullable articleShare from the same-named JSON key, which may be missing.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config

import com.google.gson.annotations.SerializedName

data class ArticleDetailsProperties(
    @SerializedName("articleShare")
    val articleShare: ArticleShare?
)
