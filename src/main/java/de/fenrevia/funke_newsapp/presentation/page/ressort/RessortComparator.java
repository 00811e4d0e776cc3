package de.fenrevia.funke_newsapp.presentation.page.ressort;

import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.funke_newsapp.presentation.page.article.ArticleComparator;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseModel;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Sorts newest first, so a later publish date gives -1; models that are not CellModels, or lack a
 * card, compare as equal.
 */
public class RessortComparator implements Comparator<BaseModel> {

    @Override
    public int compare(BaseModel first, BaseModel second) {
        ArticleCard firstCard = getArticleCard(first);
        ArticleCard secondCard = getArticleCard(second);

        if(firstCard == null || secondCard == null) {
            return 0;
        } else{
            // Each format in ArticleComparator is tried in turn; if none parses both dates the
            // pair counts as equal, so the order is not guaranteed to be consistent across mixed
            // formats.
            try{
                return parseDateAndCompare(firstCard.publishDate, secondCard.publishDate, ArticleComparator.sdformat1);
            } catch (Exception e) {
                try{
                    return parseDateAndCompare(firstCard.publishDate, secondCard.publishDate, ArticleComparator.sdformat2);
                } catch (Exception e1){
                    try {
                        return parseDateAndCompare(firstCard.publishDate, secondCard.publishDate, ArticleComparator.sdformat3);
                    } catch (Exception e2) {
                        return 0;
                    }
                }
            }
        }
    }

    private ArticleCard getArticleCard(BaseModel baseModel){
        if (baseModel instanceof CellModel) {
            return ((CellModel) baseModel).getCard();
        }

        return null;

    }

    /**
     * Throws ParseException when either string fails, and the caller then moves on to the next
     * format.
     */
    private int parseDateAndCompare(String s1, String s2, SimpleDateFormat sdformat) throws ParseException {
        Date date1 = sdformat.parse(s1);
        Date date2 = sdformat.parse(s2);

        if(date1.after(date2)) {
            return -1;
        } else if(date1.before(date2)) {
            return 1;
        } else {
            return 0;
        }
    }
}
