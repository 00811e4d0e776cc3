package de.fenrevia.funke_newsapp.presentation.page.ressort;

import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.funke_newsapp.presentation.page.article.ArticleComparator;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseModel;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel;

import java.util.Comparator;

/**
 * Sorts newest first, so a later publish date gives -1; models that are not CellModels, or lack a
 * card, come first, and cards whose date no format reads come last.
 */
public class RessortComparator implements Comparator<BaseModel> {

    @Override
    public int compare(BaseModel first, BaseModel second) {
        ArticleCard firstCard = getArticleCard(first);
        ArticleCard secondCard = getArticleCard(second);

        if(firstCard == null || secondCard == null) {
            return Boolean.compare(firstCard != null, secondCard != null);
        } else{
            // Each date is read on its own, in the first format of ArticleComparator that takes it,
            // so mixed formats still give one consistent order.
            return Long.compare(parseDate(secondCard.publishDate), parseDate(firstCard.publishDate));
        }
    }

    private ArticleCard getArticleCard(BaseModel baseModel){
        if (baseModel instanceof CellModel) {
            return ((CellModel) baseModel).getCard();
        }

        return null;

    }

    /**
     * The time of the date in the first format that reads it, or Long.MIN_VALUE (oldest) when none
     * does.
     */
    private long parseDate(String s) {
        try{
            return ArticleComparator.isoDateTimeFormat.parse(s).getTime();
        } catch (Exception e) {
            try{
                return ArticleComparator.isoDateTimeMillisFormat.parse(s).getTime();
            } catch (Exception e1){
                try {
                    return ArticleComparator.epochSecondsFormat.parse(s).getTime();
                } catch (Exception e2) {
                    return Long.MIN_VALUE;
                }
            }
        }
    }
}
