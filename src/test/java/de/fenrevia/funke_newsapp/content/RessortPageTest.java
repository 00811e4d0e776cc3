package de.fenrevia.funke_newsapp.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.AppHost;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.funke_newsapp.data.app.model.ressort.Ressort;
import de.fenrevia.funke_newsapp.presentation.page.configurations.ConfigurationRessortFragment;
import de.fenrevia.funke_newsapp.presentation.page.livedata.RessortViewModel;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.ressort.RessortFragment;
import de.fenrevia.funke_newsapp.presentation.page.ressort.SingleRessortFragment;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        Set<Class<?>> kinds = new HashSet<>(Reader.rowKinds(Reader.teasers(Reader.shownPage(app))));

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
        BackendLog backend = BackendLog.record();

        SwipeRefreshLayout refresh = page.requireView().findViewById(R.id.ressort_refresh);
        Reader.pullDown(refresh);

        AppHost.runUntil(() -> backend.count("GET /hao/ressort/ ") > 0 && !refresh.isRefreshing(), 20000);
        assertEquals(1, backend.count("GET /hao/ressort/ "));
        assertFalse(refresh.isRefreshing());
        Reader.rowWith(list, "Stadtrat beschließt Haushalt für 2025");
    }

    /** The personalizer row opens the sub-ressort choice; the chosen sub-ressort's teasers follow. */
    @Test
    public void subRessortChoiceShowsItsTeasers() throws Exception {
        MainActivity app = Reader.start().get();
        AppHost.tapText(Reader.screen(app), "Region");
        RecyclerView list = Reader.teasers(Reader.shownPage(app));
        Reader.rowWith(list, "Neuer Radweg verbindet Nordviertel und Innenstadt");

        Reader.rowWith(list, "Altbrück-Nord").itemView.performClick();
        ConfigurationRessortFragment choice = Reader.onTop(app, ConfigurationRessortFragment.class);
        AppHost.tapText(choice.requireView(), "Altbrück-Süd");
        AppHost.click(app, R.id.config_confirm);

        AppHost.runUntil(() -> !(app.getTopFragment() instanceof ConfigurationRessortFragment), 5000);
        Reader.rowWith(list, "Altbrück-Süd");
        Reader.rowWith(list, "Wochenmarkt zieht auf den Rathausplatz");
    }

    /** A box headline opens its ressort on its own, with that ressort's teasers and a back button. */
    @Test
    public void boxHeadlineOpensSingleRessort() throws Exception {
        MainActivity app = Reader.start().get();
        RecyclerView list = Reader.teasers(Reader.shownPage(app));

        Reader.rowWith(list, "Kultur").itemView.performClick();

        SingleRessortFragment kultur = Reader.onTop(app, SingleRessortFragment.class);
        Reader.rowWith(Reader.teasers(kultur), "Köpfe der Kultur");
        assertEquals(View.VISIBLE, kultur.requireView().findViewById(R.id.appnavigationbar).getVisibility());
        assertTrue(AppHost.findText(kultur.requireView().findViewById(R.id.appnavigationbar), "Kultur") != null);
        AppHost.click(app, R.id.backButton);
        AppHost.runUntil(() -> !(app.getTopFragment() instanceof SingleRessortFragment), 5000);
        assertFalse(app.getTopFragment() instanceof SingleRessortFragment);
    }
}
