/*
 * Drives the running app's ressort pages and checks their teaser list, pull to refresh,
 * sub-ressort choice and single-ressort screen through the shared Reader and AppHost helpers. The
 * cell tests skip the backend's page content and bind cards built by card() straight into a fresh
 * TeaserAdapter through rebound(). Each bind there goes into the list shown on the start page,
 * which only lends its context and parent. The opacity test swaps the shared style held in
 * App.firebaseDataHolder before it binds.
 */
package de.fenrevia.funke_newsapp.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.AppHost;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyle;
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.funke_newsapp.data.app.model.ressort.Ressort;
import de.fenrevia.funke_newsapp.presentation.page.configurations.ConfigurationRessortFragment;
import de.fenrevia.funke_newsapp.presentation.page.livedata.RessortViewModel;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.ressort.RessortFragment;
import de.fenrevia.funke_newsapp.presentation.page.ressort.SingleRessortFragment;
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserAdapter;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.components.BigTeaserNewViewHolder;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseModel;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.components.BoxHeadlineViewHolder;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.components.ComponentButtonViewHolder;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.components.OpulenceTeaserViewHolder;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.components.PortraitTeaserViewHolder;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.components.SmallTeaserViewHolder;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.components.TextTeaserViewHolder;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.components.carousel.CarouselTeaserViewHolder;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.components.carousel.CarouselViewPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The ressort pages: the teaser list in every style, pull to refresh, the sub-ressort choice and a
 * ressort opened on its own from a box headline.
 */
@RunWith(RobolectricTestRunner.class)
public class RessortPageTest {

    /** The start page shows a holder of every teaser style the backend's components map to. */
    @Test
    public void startPageShowsEveryTeaserStyle() throws Exception {
        MainActivity app = Reader.start().get();
        // Rows come back as holder classes, and the set folds repeats, so a style used by several
        // rows counts once.
        Set<Class<?>> kinds = new HashSet<>(Reader.rowKinds(Reader.teasers(Reader.shownPage(app))));

        // Set equality fails both on a missing style and on any extra holder class the start page
        // shows.
        assertEquals(Set.of(BigTeaserNewViewHolder.class, BoxHeadlineViewHolder.class, PortraitTeaserViewHolder.class,
                OpulenceTeaserViewHolder.class, SmallTeaserViewHolder.class, TextTeaserViewHolder.class,
                ComponentButtonViewHolder.class, CarouselTeaserViewHolder.class), kinds);
    }

    /** Pulling the list down asks the backend for the page again and ends with the list shown. */
    @Test
    public void pullToRefreshReloadsFromBackend() throws Exception {
        MainActivity app = Reader.start().get();
        RessortFragment page = Reader.shownPage(app);
        RecyclerView list = Reader.teasers(page);
        // Recording starts only after the start page has loaded, so the requests of the first load
        // are not counted.
        BackendLog backend = BackendLog.record();

        SwipeRefreshLayout refresh = page.requireView().findViewById(R.id.ressort_refresh);
        Reader.pullDown(refresh);

        // Waits for both the request and the end of the spinner, since the request alone can be
        // seen while the list is still refreshing.
        AppHost.runUntil(() -> backend.count("GET /hao/ressort/ ") > 0 && !refresh.isRefreshing(), 20000);
        // Exactly one request: a pull that fetched the page twice would fail here.
        assertEquals(1, backend.count("GET /hao/ressort/ "));
        assertFalse(refresh.isRefreshing());
        // The same list object taken before the pull must now hold the reloaded teaser.
        Reader.rowWith(list, "Stadtrat beschließt Haushalt für 2025");
    }

    /** The personalizer row opens the sub-ressort choice; the chosen sub-ressort's teasers follow. */
    @Test
    public void subRessortChoiceShowsItsTeasers() throws Exception {
        MainActivity app = Reader.start().get();
        AppHost.tapText(Reader.screen(app), "Region");
        RecyclerView list = Reader.teasers(Reader.shownPage(app));
        Reader.rowWith(list, "Neuer Radweg verbindet Nordviertel und Innenstadt");

        // The row showing the current sub-ressort's name is the personalizer row that opens the
        // choice.
        Reader.rowWith(list, "Altbrück-Nord").itemView.performClick();
        ConfigurationRessortFragment choice = Reader.onTop(app, ConfigurationRessortFragment.class);
        AppHost.tapText(choice.requireView(), "Altbrück-Süd");
        AppHost.click(app, R.id.config_confirm);

        // The list is checked again only once the choice screen has left the top, as the list
        // captured before the choice is the one that must change.
        AppHost.runUntil(() -> !(app.getTopFragment() instanceof ConfigurationRessortFragment), 5000);
        // The personalizer row now names the chosen sub-ressort.
        Reader.rowWith(list, "Altbrück-Süd");
        Reader.rowWith(list, "Wochenmarkt zieht auf den Rathausplatz");
    }

    /** A box headline opens its ressort on its own, with that ressort's teasers and a back button. */
    @Test
    public void boxHeadlineOpensSingleRessort() throws Exception {
        MainActivity app = Reader.start().get();
        RecyclerView list = Reader.teasers(Reader.shownPage(app));

        // The "Kultur" row is the box headline; its click pushes a separate fragment over the main
        // screen.
        Reader.rowWith(list, "Kultur").itemView.performClick();

        SingleRessortFragment kultur = Reader.onTop(app, SingleRessortFragment.class);
        Reader.rowWith(Reader.teasers(kultur), "Köpfe der Kultur");
        assertEquals(View.VISIBLE, kultur.requireView().findViewById(R.id.appnavigationbar).getVisibility());
        // findText returns null when the text is not inside the view, so the navigation bar must
        // carry the ressort's name.
        assertTrue(AppHost.findText(kultur.requireView().findViewById(R.id.appnavigationbar), "Kultur") != null);
        AppHost.click(app, R.id.backButton);
        AppHost.runUntil(() -> !(app.getTopFragment() instanceof SingleRessortFragment), 5000);
        assertFalse(app.getTopFragment() instanceof SingleRessortFragment);
    }

    /** A teaser cell bound anew, as the list recycles it, shows nothing of the former card: no picture, author or age. */
    @Test
    public void recycledTeaserCellsShowNothingOfTheFormerCard() throws Exception {
        RecyclerView list = Reader.teasers(Reader.shownPage(Reader.start().get()));
        ArticleCard pictured = card(AppHost.BACKEND + "/images/stadtrat.jpg", "Altbrück", "Jana Becker", "update");
        // The second card has no picture and an empty flag, so any picture or flag left visible
        // after the second bind comes from the first card.
        ArticleCard plain = card("", "Altbrück", "Jana Becker (dpa)", "");

        for (int type : new int[]{TeaserAdapter.TYPE_BIG_TEASER, TeaserAdapter.TYPE_OPULENCE_OPENER, TeaserAdapter.TYPE_WEB_TEASER}) {
            // The web teaser keeps its picture in webImage, the other two types in teaserImage.
            View image = rebound(list, type, pictured, plain).findViewById(type == TeaserAdapter.TYPE_WEB_TEASER ? R.id.webImage : R.id.teaserImage);
            assertEquals(View.GONE, image.getVisibility());
        }
        View small = rebound(list, TeaserAdapter.TYPE_SMALL_TEASER, pictured, plain);
        // rebound put a drawable into this view after the first bind, so null shows the second
        // bind cleared it.
        assertEquals(null, ((ImageView) small.findViewById(R.id.teaserImage)).getDrawable());
        // The second card's author line must end invisible, not keep the first card's author.
        assertEquals(View.INVISIBLE, small.findViewById(R.id.teaserAuthor).getVisibility());
        assertEquals("", ((TextView) rebound(list, TeaserAdapter.TYPE_TEXT_TEASER, pictured, plain).findViewById(R.id.teaserSubline)).getText().toString());

        // The carousel builds its pages in its own adapter, so one page holder is bound to the
        // first card and then to the second, as paging would.
        CarouselViewPagerAdapter carousel = new CarouselViewPagerAdapter(list.getContext(), List.of(pictured, plain), "portrait", null);
        CarouselViewPagerAdapter.PageViewHolder page = carousel.onCreateViewHolder(list, 0);
        carousel.onBindViewHolder(page, 0);
        carousel.onBindViewHolder(page, 1);
        assertEquals(View.GONE, page.getTeaserImage().getVisibility());
    }

    /** Cards without a location, teasers or picture URL show without them, with no "null." and no crash. */
    @Test
    public void teaserCellsWithoutAPartShowWithoutIt() throws Exception {
        RecyclerView list = Reader.teasers(Reader.shownPage(Reader.start().get()));
        // A null location, next to an empty picture, author and flag.
        ArticleCard unplaced = card("", null, "", "");
        for (int type : new int[]{TeaserAdapter.TYPE_BIG_TEASER, TeaserAdapter.TYPE_OPULENCE_OPENER}) {
            // The description holds only the card's "Text", so the null location adds nothing in
            // front of it.
            assertEquals("Text", ((TextView) rebound(list, type, unplaced, unplaced).findViewById(R.id.teaserDescription)).getText().toString());
        }
        ArticleCard empty = new ArticleCard("Meinungen", TeaserAdapter.TYPE_TEASER_CAROUSEL, "portrait", null);
        // A carousel card given no teasers binds to a pager whose adapter holds zero pages instead
        // of failing.
        assertEquals(0, ((ViewPager2) rebound(list, TeaserAdapter.TYPE_TEASER_CAROUSEL, empty, empty).findViewById(R.id.viewPager)).getAdapter().getItemCount());
        // The view type is read from the cell alone: a card with a null picture maps to the big
        // teaser without image.
        assertEquals(TeaserAdapter.TYPE_BIG_NO_IMAGE, new CellModel(new ArticleCard(null, "Derby", "/article/sv-derby.html", false, "", "")).getViewType());
    }

    /** The topic box's button shows the opacity the style gives its background. */
    @Test
    public void componentButtonShowsConfiguredOpacity() throws Exception {
        RecyclerView list = Reader.teasers(Reader.shownPage(Reader.start().get()));
        // String.replace changes nothing if the asset lacks this exact text with this spacing, and
        // the style would then keep 1.0. The style is swapped after the start page is shown and
        // before rebound creates its adapter.
        App.firebaseDataHolder.style = new Gson().fromJson(Files.readString(Path.of("src/main/assets/firebase/style.json"))
                .replace("\"backgroundColorOpacity\": 1.0", "\"backgroundColorOpacity\": 0.5"), FirebaseStyle.class);
        ArticleCard button = new ArticleCard("Component Button", TeaserAdapter.TYPE_COMPONENT_BUTTON, null, "/sport/");

        // 0.5 of the full alpha 255 is 127.5; the expected 127 is that value with the fraction
        // dropped.
        assertEquals(127, rebound(list, TeaserAdapter.TYPE_COMPONENT_BUTTON, button, button).findViewById(R.id.titleHolder).getBackground().getAlpha());
    }

    /**
     * A holder of the type from the app's teaser adapter, bound to the first card and then, recycled,
     * to the second. A drawable stands in for the first card's picture, which no image here loads.
     */
    private static View rebound(RecyclerView list, int type, ArticleCard first, ArticleCard second) {
        // The two cells sit at positions 0 and 1, and the click listener does nothing, so binding
        // opens no page.
        TeaserAdapter adapter = new TeaserAdapter(new ArrayList<>(List.of(new CellModel(first), new CellModel(second))), list.getContext(), v -> { });
        // The list is the parent the view is inflated into, which gives the holder real layout
        // parameters.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, type);
        adapter.onBindViewHolder(holder, 0);
        // Only holders with an ImageView under teaserImage get the drawable; the web teaser's
        // picture lives under webImage and is checked by visibility alone.
        if (holder.itemView.findViewById(R.id.teaserImage) instanceof ImageView) {
            ((ImageView) holder.itemView.findViewById(R.id.teaserImage)).setImageResource(R.drawable.cell_plus);
        }
        // Binding position 1 into the holder already bound to position 0 is the recycling under
        // test.
        adapter.onBindViewHolder(holder, 1);
        return holder.itemView;
    }

    /** A teaser card, ten minutes old, with the picture, location, author and flag. */
    private static ArticleCard card(String picture, String location, String author, String flag) {
        // The publish date is now minus 600 seconds as epoch-second text, the format the backend
        // sends, so each card is ten minutes old.
        return new ArticleCard(null, picture, "Titel", "Thema", "Text", location, String.valueOf(Instant.now().getEpochSecond() - 600), "",
                "/article/titel.html", "", "", false, "", "", 18, new ArrayList<>(), null, "", author, 0, flag, "default", null, null);
    }
}
