/*
 * Serves as a shared event channel between the screens of one activity. Its public MutableLiveData
 * fields carry refresh requests, drawer open and slide updates, user and login events, rating,
 * ressort selection, local edition and card scanner signals, with no logic attached to them. Its
 * one computation maps billing purchases to profile titles taken from the Firebase config. The
 * nested UserRessortSelectionData carries a ressort id with its selected and removed values
 * between view models and fragments.
 */
package de.fenrevia.funke_newsapp.presentation.page.livedata;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.billingclient.api.Purchase;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigPurchaseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class MainViewModel extends ViewModel {

    public MutableLiveData<String> refreshPageActionLiveData = new MutableLiveData<>();
    public static final String refreshStateToolbar = "Toolbar";

    public MutableLiveData<Boolean> drawerOpenActionLiveData = new MutableLiveData<>();
    public MutableLiveData<Float> drawerSlideActionLiveData = new MutableLiveData<>();

    public MutableLiveData<Boolean> оnAppReady = new MutableLiveData<>();
    public MutableLiveData<Boolean> refreshUserSettings = new MutableLiveData<>();
    public MutableLiveData<String> userLoggedInViaBookMark = new MutableLiveData<>();
    public MutableLiveData<Boolean> maybeShowRatingDialogLiveData = new MutableLiveData<>();
    public MutableLiveData<UserRessortSelectionData> userRessortSelectionActionLiveData = new MutableLiveData<>();
    public MutableLiveData<String> reloadRessortActionLiveData = new MutableLiveData<>();
    public MutableLiveData<Boolean> onLocalEditionChange = new MutableLiveData<>();
    public MutableLiveData<String> qrCodeScannedLiveData = new MutableLiveData<>();
    /**
     * Void-typed, so these can only carry null and act as bare signals.
     */
    public MutableLiveData<Void> openMyCardScannerLiveData = new MutableLiveData<>();
    public MutableLiveData<Void> closeMyCardScannerLiveData = new MutableLiveData<>();

    public MutableLiveData<Void> onFirebaseLinkLiveData = new MutableLiveData<>();

    @Override
    protected void onCleared() {
        Timber.d("onCleared %s", this);

        super.onCleared();
    }

    /**
     * Returns a map from each purchased SKU to the titleForProfile of the config entry whose
     * purchaseId equals it. SKUs without a matching entry are left out, and when several entries
     * share a purchaseId the last in config order wins. A null data holder or null purchase list
     * gives an empty map. For example, a purchase with SKUs s1 and s2 and config [s2 → "Plus"]
     * gives {s2: "Plus"}.
     */
    public Map<String, String> getPurchasesTitleName(List<Purchase> purchases) {
        FirebaseDataHolder holder = App.getFirebaseDataHolder();
        Map<String, String> ret = new HashMap<>();
        if (holder != null && purchases != null) {
            List<FirebaseConfigPurchaseInfo> textInAppPurchaseInfoAndroid = holder.config.textInAppPurchaseInfoAndroid;

            for (Purchase purchase: purchases) {
                for (FirebaseConfigPurchaseInfo purchaseInfo: textInAppPurchaseInfoAndroid) {
                    for (String sku: purchase.getSkus()) {
                        if (sku.equals(purchaseInfo.purchaseId)) {
                            ret.put(sku, purchaseInfo.titleForProfile );
                        }
                    }
                }
            }
        }

        return ret;
    }

    public static final String receivedDataStatePage = "DONE";

    /**
     * Helper Object to transfer state of ressort-selection accross different viewmodels/fragments
     */
    public static class UserRessortSelectionData {
        /**
         * The list given to the constructor is kept as is; addValue, removeValue and clearValues
         * each put a new list in place instead of changing it.
         */
        String ressortId;
        List<String> values;
        /**
         * Gets every value passed to removeValue, duplicates included, until
         * removeFromRemovedValues takes one out; clearValues leaves it alone.
         */
        List<String> removedValues;
        String name;
        Object meta;

        public UserRessortSelectionData(String ressortId, List<String> value) {
            this.ressortId = ressortId;
            this.values = value;
            this.removedValues = new ArrayList<>();
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Object getMeta() {
            return meta;
        }

        public void setMeta(Object meta) {
            this.meta = meta;
        }

        /**
         * With two or more values the loop joins them with commas and the trailing comma is cut,
         * e.g. [a, b, c] gives "a,b,c". With exactly one value it returns that value; an empty
         * list makes get(0) throw, so callers need at least one value.
         */
        public String getValue() {
            if( values.size() > 1) {
                StringBuilder newName = new StringBuilder();
                for(String s: values) {
                    newName.append(s).append(",");
                }
                String ret = newName.toString();
                if (!ret.isEmpty()) {
                    if (String.valueOf(ret.charAt(ret.length() - 1)).equals(",")) {
                        ret = ret.substring(0, ret.length() - 1);
                    }
                }
                return ret;
            } else {
                return values.get(0);
            }
        }

        public String getRessortId() {
            return ressortId;
        }

        public int getValueCount() {
            return values.size();
        }

        public void addValue(String value) {
            List<String> newValues = new ArrayList<>(values);
            newValues.add(value);
            values = newValues;
        }

        public void removeValue(String value) {
            List<String> newValues = new ArrayList<>(values);
            // Removes only the first equal entry. The value is still recorded as removed even if
            // it was not selected.
            newValues.remove(value);

            removedValues.add(value);

            values = newValues;
        }

        public boolean includesValue(String value) {
            return values.contains(value);
        }

        public List<String> getRemovedValues() {
            return removedValues;
        }

        public void removeFromRemovedValues(String value) {
            // Removes only the first equal entry, so a value removed twice needs two calls here to
            // disappear.
            removedValues.remove(value);
        }

        public void clearValues() {
            values = new ArrayList<>();
        }
    }
}
