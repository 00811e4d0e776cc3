/*
 * Builds the purchase screen in a fixed order. onCreateView finds the views, and onViewCreated
 * loads the purchase config, styles the screen, fills productIds and starts the product queries.
 * Each asynchronous answer is merged into the products map on the UI thread, and all rows are then
 * redrawn in productIds order. Each row's buy and info views carry their ProductDetails as a tag,
 * so onClick can either start the Play billing flow or open the details overlay. productIds and
 * products are the state shared between the query callbacks and the drawing code.
 */
package de.fenrevia.funke_newsapp.presentation.page.purchases;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleModelView;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStylePaywall;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.purchases.detailedinfo.DetailedInfoFragment;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;
import de.fenrevia.funke_newsapp.util.LayoutUtils;
import de.fenrevia.funke_newsapp.util.TrackingUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * The in-app shop: the subscriptions of config.subscriptionIdsAndroid and the day pass
 * config.dayPassIdentifier, as Google Play describes them, each with a buy button and a details
 * overlay (DetailedInfoFragment, a child on the child back stack). MainActivity.onPurchasesUpdated
 * handles the result of a purchase; its "purchase_success_received" broadcast reaches
 * refreshContent, which closes the shop. Without a ready billing client only the texts show.
 */
public class PurchaseFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private ImageView closeButton;
    private TextView title;
    private LinearLayout productsContainer;
    private TextView footer;
    /**
     * Set in onViewCreated and read by queryProducts, so no query can run before the config is
     * loaded.
     */
    private ConfigurationManager.PurchaseConfig purchaseConfig;
    /**
     * Product ids in the order they are shown: the subscriptions, then the day pass.
     */
    private final List<String> productIds = new ArrayList<>();
    /**
     * Product details keyed by product id, filled only on the UI thread. The map is not cleared
     * when the view is recreated, so entries from an earlier query stay until a new answer
     * overwrites them.
     */
    private final Map<String, ProductDetails> products = new HashMap<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views found here are used by setStyles in onViewCreated, so this method must run
        // first.
        rootView = inflater.inflate(R.layout.fragment_purchase, container, false);
        closeButton = rootView.findViewById(R.id.purchase_close);
        title = rootView.findViewById(R.id.purchase_title);
        productsContainer = rootView.findViewById(R.id.purchase_products);
        footer = rootView.findViewById(R.id.purchase_footer);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The config must be loaded before setStyles and before the product list is built, since
        // both read it.
        purchaseConfig = ConfigurationManager.createPurchaseConfig();
        title.setText(purchaseConfig.getTextPurchasePaywallTitle());
        footer.setText(purchaseConfig.getTextPurchasePaywallFooter());
        setStyles(purchaseConfig.getModelView());
        closeButton.setOnClickListener(this);

        // productIds is cleared first, so recreating the view does not show any product twice.
        productIds.clear();
        if (purchaseConfig.getSubscriptionIDsAndroid() != null) {
            productIds.addAll(purchaseConfig.getSubscriptionIDsAndroid());
        }
        // A null or empty day pass id adds nothing, so it is neither queried nor shown.
        if (purchaseConfig.getDayPassIdentifier() != null && !purchaseConfig.getDayPassIdentifier().isEmpty()) {
            productIds.add(purchaseConfig.getDayPassIdentifier());
        }
        queryProducts();
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingUtils.trackScreenView("PurchaseScreen");
    }

    /**
     * Asks Google Play for the subscriptions and the day pass; one query takes one product type.
     */
    private void queryProducts() {
        // The cast fails with a ClassCastException if the fragment is hosted by any activity other
        // than MainActivity.
        BillingClient billingClient = ((MainActivity) requireActivity()).getBillingClient();
        if (billingClient == null || !billingClient.isReady()) {
            Timber.d("Billing is not available, no products to show.");
            return;
        }
        // The two queries run side by side and may answer in either order. Each answer redraws
        // every product fetched so far.
        queryProductDetails(billingClient, purchaseConfig.getSubscriptionIDsAndroid(), BillingClient.ProductType.SUBS);
        // This is true only if onViewCreated added the day pass, that is, if its id was non-null
        // and non-empty.
        if (productIds.contains(purchaseConfig.getDayPassIdentifier())) {
            queryProductDetails(billingClient, Collections.singletonList(purchaseConfig.getDayPassIdentifier()), BillingClient.ProductType.INAPP);
        }
    }

    private void queryProductDetails(BillingClient billingClient, List<String> ids, String productType) {
        // A null or empty id list sends no query, for example when no subscription ids are
        // configured.
        if (ids == null || ids.isEmpty()) return;
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String id : ids) {
            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(productType).build());
        }
        billingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(productList).build(),
                this::onProductDetailsResponse);
    }

    private void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        // A failed query is logged and ignored, so rows drawn from the other query stay on screen.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || productDetailsList == null) {
            Timber.e("Product details query failed: %s", billingResult.getDebugMessage());
            return;
        }
        // The listener may run off the main thread, and after the shop was closed.
        BaseFragment.Companion.getUiHandler().post(() -> {
            for (ProductDetails productDetails : productDetailsList) {
                products.put(productDetails.getProductId(), productDetails);
            }
            // After the view is destroyed the details are still stored, but nothing is drawn.
            if (getView() != null) {
                drawProducts();
            }
        });
    }

    private void drawProducts() {
        // The rows are rebuilt from scratch, so the redraw after the second answer does not
        // duplicate the rows from the first.
        productsContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        FirebaseStylePaywall paywallStyle = ConfigurationManager.createPaywallStylesConfig().getStyle();
        boolean allCaps = FlavorConfigurator.Companion.configuration().purchaseScreenUseAllCaps();
        for (String id : productIds) {
            ProductDetails productDetails = products.get(id);
            // An id that Play did not return, or whose query has not answered yet, gets no row.
            if (productDetails == null) continue;

            View row = inflater.inflate(R.layout.list_item_purchase_product, productsContainer, false);
            TextView name = row.findViewById(R.id.purchase_product_name);
            TextView price = row.findViewById(R.id.purchase_product_price);
            TextView info = row.findViewById(R.id.purchase_product_info);
            Button buyButton = row.findViewById(R.id.purchase_product_buy);

            name.setText(productDetails.getName());
            price.setText(getPrice(productDetails));
            name.setAllCaps(allCaps);
            buyButton.setAllCaps(allCaps);
            ConfigUtils.setFirebaseItemStyle(name, paywallStyle.product.title);
            ConfigUtils.setFirebaseItemStyle(price, paywallStyle.product.text);
            ConfigUtils.setFirebaseItemStyle(info, paywallStyle.product.text);
            ConfigUtils.setFirebaseItemStyle(buyButton, App.firebaseDataHolder.style.buttons.primaryButton);

            // The tags let onClick find the product behind the tapped info or buy view.
            info.setTag(productDetails);
            buyButton.setTag(productDetails);
            info.setOnClickListener(this);
            buyButton.setOnClickListener(this);
            productsContainer.addView(row);
        }
    }

    /**
     * The price of a subscription's first offer (its last, recurring phase) or of the day pass.
     */
    private static String getPrice(ProductDetails productDetails) {
        // The day pass is a one-time product. Without a one-time offer its price shows as an empty
        // string.
        if (BillingClient.ProductType.INAPP.equals(productDetails.getProductType())) {
            ProductDetails.OneTimePurchaseOfferDetails offer = productDetails.getOneTimePurchaseOfferDetails();
            return offer != null ? offer.getFormattedPrice() : "";
        }
        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
        if (offers == null || offers.isEmpty()) return "";
        List<ProductDetails.PricingPhase> phases = offers.get(0).getPricingPhases().getPricingPhaseList();
        // For example, if the first offer has an introductory phase followed by a monthly phase,
        // the monthly phase's formatted price is shown.
        return phases.isEmpty() ? "" : phases.get(phases.size() - 1).getFormattedPrice();
    }

    @Override
    public void onClick(View v) {
        // Only the buy and info views of the rows and the close button have this listener, so any
        // other id here is the close button.
        if (v.getId() == R.id.purchase_product_buy) {
            launchBillingFlow((ProductDetails) v.getTag());
        } else if (v.getId() == R.id.purchase_product_info) {
            showDetailedInfo((ProductDetails) v.getTag());
        } else {
            closeScreen();
        }
    }

    private void launchBillingFlow(ProductDetails productDetails) {
        BillingFlowParams.ProductDetailsParams.Builder params = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails);
        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
        if (offers != null && !offers.isEmpty()) {
            // Only subscriptions have offers, so the day pass is bought without an offer token.
            // Taking the first offer matches the price that getPrice shows.
            params.setOfferToken(offers.get(0).getOfferToken());
        }
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(params.build()))
                .build();
        BillingResult result = ((MainActivity) requireActivity()).getBillingClient().launchBillingFlow(requireActivity(), billingFlowParams);
        // Only a failure to start the flow is handled here; the purchase result reaches
        // MainActivity.onPurchasesUpdated.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Timber.e("Billing flow not started: %s", result.getDebugMessage());
        }
    }

    /**
     * BaseActivity.onBackPressed closes this child first, so it goes on the child back stack.
     */
    private void showDetailedInfo(ProductDetails productDetails) {
        DetailedInfoFragment fragment = DetailedInfoFragment.newInstance(
                productDetails.getName(), getPrice(productDetails), productDetails.getDescription());
        // The overlay is added to a container inside this fragment's layout through the child
        // fragment manager, so it lives and dies with this screen.
        getChildFragmentManager().beginTransaction()
                .add(R.id.purchase_detailed_info_container, fragment, DetailedInfoFragment.TAG)
                .addToBackStack(DetailedInfoFragment.TAG)
                .commit();
    }

    /**
     * Called after a purchase (and after a login or logout): the shop closes.
     */
    @Override
    public void refreshContent() {
        super.refreshContent();
        closeScreen();
    }

    private void setStyles(FirebaseStyleModelView style) {
        // A gradient needs at least two colors, and only the first two are used. With fewer
        // colors, or no gradient at all, the plain background color is set.
        List<String> colors = style.backgroundGradient != null ? style.backgroundGradient.colors : null;
        if (colors != null && colors.size() > 1) {
            LayoutUtils.setGradientBackground(rootView, colors.get(0), colors.get(1));
        } else {
            rootView.setBackgroundColor(LayoutUtils.parseColor(style.backgroundColor));
        }
        title.setAllCaps(FlavorConfigurator.Companion.configuration().purchaseScreenUseAllCaps());
        ConfigUtils.setFirebaseItemStyle(title, style.headline);
        ConfigUtils.setFirebaseItemStyle(footer, style.text);
    }
}
