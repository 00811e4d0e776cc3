/*
 * Keeps the read articles as one Gson JSON array in shared preferences under a fixed key. Every
 * call reads or writes the whole string through the synchronous preference methods. Adding reads
 * the current list, appends and rewrites it; lookups parse it afresh each time.
 */
package de.fenrevia.funke_newsapp.presentation.page.mycontent.read

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard

class ReadArticlesService{
    companion object {
        const val readArticlesRessortId = "readArticlesRessortId"
    }

    private val prefs = App.getComponent().dataModule.sharedPreferencesModule
    private val key = "read_articles_key"

    fun addArticle(ressortId: String, articleCard: ArticleCard) {
        // Copies the stored list and appends the card; no duplicate check is made here, so callers
        // can use isAdded first.
        val newList = ArrayList<ArticleCard>(getReadArticles())
        newList.add(articleCard)
        App.getComponent().dataModule.trackingRepository
        saveReadArticle(newList)
    }

    /**
     * Matches on the same id, or on the stored URL containing the given, non-empty URL.
     */
    fun isAdded(articleId: String, articleUrl: String) : Boolean{
        val articleList =  getReadArticles()
        // For example, a stored URL ending in "/a-123.html" matches the argument "a-123.html"; an
        // empty argument skips the URL test, since an empty string would match every card.
        return articleList.any { articleCard: ArticleCard ->
            articleCard.articleId == articleId || (articleUrl.isNotEmpty() && articleCard.articleUrl.contains(articleUrl))
        }
    }

    private fun saveReadArticle(list: List<ArticleCard>) {
        val json = Gson().toJson(list)
        prefs.putStringSynchronously(key, json)
    }

    fun getReadArticles() : List<ArticleCard> {

        val json = prefs.getStringSynchronously(
                key
        )
        // Null, empty and the module's not-found marker all mean nothing is saved yet.
        return if (!json.isNullOrEmpty() && json.length > 0 && json != SharedPreferencesModule.KEY_NOT_FOUND){
            try {
                // The TypeToken keeps the List<ArticleCard> element type, which erasure would
                // lose, so the elements parse as ArticleCard.
                val type = object : TypeToken<List<ArticleCard>>() {}.type
                return Gson().fromJson<List<ArticleCard>>(json, type)
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                return emptyList()
            }
        }else return emptyList()

    }
}
