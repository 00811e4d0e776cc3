/*
 * Turns API ressort data into the app's RootRessort model. One method builds the sections from a
 * page's components and edition id. The other wraps a flat list of search teasers into a single
 * section named "search".
 */
package de.fenrevia.funke_newsapp.data.app.transformer;

import de.fenrevia.funke_newsapp.data.api.model.ressort.ApiRessort;
import de.fenrevia.funke_newsapp.data.api.model.ressort.RessortComponentTeaser;
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.funke_newsapp.data.app.model.ressort.Ressort;
import de.fenrevia.funke_newsapp.data.app.model.ressort.RootRessort;
import de.fenrevia.funke_newsapp.util.FunkeUtils;

import java.util.ArrayList;
import java.util.List;

public class RessortTransformer {

    public static RootRessort transform(ApiRessort apiRessort, String editionId) {
        List<Ressort> ressorts = FunkeUtils.Companion.getRessortsFromComponents(apiRessort.components, apiRessort.paywallGloballyDisabled, editionId);
        // Only the page URL and the section list are carried over; the other string arguments are
        // empty and the last two null.
        return new RootRessort(apiRessort.meta.getUrl(), "", "", ressorts, null, null);
    }

    public static RootRessort transformForSearch(List<RessortComponentTeaser> teasers){

        final List<ArticleCard> articleCards = new ArrayList<>();
        // Each teaser is converted without extra context arguments; an empty list yields one
        // section with no cards.
        for(RessortComponentTeaser teaser: teasers){
            articleCards.add(FunkeUtils.Companion.getSingleTeaser(teaser, null, false, null, null, null));
        }

        final List<Ressort> ressorts = new ArrayList<>();
        // The result always holds exactly this one section, whose first two string arguments are
        // "search".
        ressorts.add(new Ressort("search", "search", "", "", articleCards, false, "",""));
        return new RootRessort("search", "", "", ressorts, null, null);
    }

}
