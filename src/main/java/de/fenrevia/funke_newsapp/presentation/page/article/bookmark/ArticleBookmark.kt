/*
 * One saved bookmark, written by Gson under the given JSON names, so the time is stored as
 * bookmarkTime although the property is named bookmarkedTime.
 */
package de.fenrevia.funke_newsapp.presentation.page.article.bookmark

import com.google.gson.annotations.SerializedName

import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard

data class ArticleBookmark(
        @SerializedName("ressortId") val ressortId: String,
        @SerializedName("bookmarkTime") val bookmarkedTime: Long,
        @SerializedName("articleCard") val articleCard: ArticleCard?)
