package de.fenrevia.funke_newsapp.data.app.transformer;

import com.google.gson.Gson;

import de.fenrevia.funke_newsapp.component.module.JsonModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfig;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyle;

public class FirebaseTransformer {

    /**
     * Parses the config and style documents into one holder. An empty or null document leaves its
     * part null; malformed JSON throws Gson's JsonSyntaxException.
     */
    public static FirebaseDataHolder transform(JsonModule jsonModule, String configJson, String styleJson) {
        Gson gson = jsonModule.getGson();
        FirebaseDataHolder data = new FirebaseDataHolder();
        data.config = gson.fromJson(configJson, FirebaseConfig.class);
        data.style = gson.fromJson(styleJson, FirebaseStyle.class);
        return data;
    }
}
