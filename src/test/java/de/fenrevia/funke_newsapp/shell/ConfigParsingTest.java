/*
 * Tests that read the bundled config defaults through FirebaseDisk, hand raw JSON strings to
 * FirebaseTransformer and ask ConfigurationManager whether an update is forced. The @Before hook
 * starts a new process and takes the JsonModule from the app component, and every test passes that
 * module to the parsers.
 */
package de.fenrevia.funke_newsapp.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonSyntaxException;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.AppHost;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.component.module.JsonModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigLocalEdition;
import de.fenrevia.funke_newsapp.data.app.repository.firebase.FirebaseDisk;
import de.fenrevia.funke_newsapp.data.app.transformer.FirebaseTransformer;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.main.ui.main.MainFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Parsing the remote config and its bundled defaults, and what the app does with a broken one. */
@RunWith(RobolectricTestRunner.class)
public class ConfigParsingTest {

    private JsonModule json;

    @Before
    public void newProcess() throws Exception {
        AppHost.newProcess();
        json = App.getComponent().getJsonModule();
    }

    /** The bundled defaults hold both editions with their endpoints, "hao" as the only default, and the style. */
    @Test
    public void bundledDefaultsHoldBothEditions() {
        // The false variant is checked in detail; the true variant is only compared with it by
        // appId further down.
        FirebaseDataHolder defaults = new FirebaseDisk(json).getFirebaseDefaults(false);

        List<String> ids = new ArrayList<>();
        List<String> defaultIds = new ArrayList<>();
        for (FirebaseConfigLocalEdition edition : defaults.config.localEditions) {
            ids.add(edition.id);
            if (edition.isDefault) {
                defaultIds.add(edition.id);
            }
            // Each edition's content address is derived from its id, so "hao" must point at
            // BACKEND + "/hao/structure", and its login parameter must name the same edition.
            assertEquals(AppHost.BACKEND + "/" + edition.id + "/structure", edition.contentConfigUrl);
            assertEquals(edition.id, edition.loginParameter.getEdition());
        }
        // List equality is ordered, so this also fixes "hao" before "land".
        assertEquals(List.of("hao", "land"), ids);
        assertEquals(List.of("hao"), defaultIds);
        assertEquals("#004B87", defaults.style.tabLayout.selected.color);
        assertEquals(defaults.config.appId, new FirebaseDisk(json).getFirebaseDefaults(true).config.appId);
    }

    /** A broken document is refused; an empty one leaves its part empty. */
    @Test
    public void brokenAndEmptyDocuments() {
        // A truncated document must throw JsonSyntaxException; reaching the AssertionError line
        // means the parse succeeded.
        try {
            FirebaseTransformer.transform(json, "{\"appId\": ", "{}");
            throw new AssertionError("a broken config was parsed");
        } catch (JsonSyntaxException expected) {
        }
        // An empty config string yields a null config, while the "{}" style string still yields a
        // style object.
        FirebaseDataHolder empty = FirebaseTransformer.transform(json, "", "{}");
        assertNull(empty.config);
        assertTrue(empty.style != null);
    }

    /** Only a minimum version above the app's 608 forces an update; an unreadable one does not. */
    @Test
    public void forcedUpdateThreshold() {
        // The defaults are installed as the global holder because checkIfShouldForceUpdate reads
        // from it; the loop then edits that shared holder in place.
        App.firebaseDataHolder = new FirebaseDisk(json).getFirebaseDefaults(false);
        // "608" equals the app version named in the comment above, so it is not above it; the
        // other two are expected not to force either. The version is passed as the message so a
        // failure names its case.
        for (String version : new String[]{"608", "6.09", ""}) {
            App.firebaseDataHolder.config.minCompatibleVersionAndroid = version;
            assertFalse(version, ConfigurationManager.getInstance().checkIfShouldForceUpdate());
        }
    }
}
