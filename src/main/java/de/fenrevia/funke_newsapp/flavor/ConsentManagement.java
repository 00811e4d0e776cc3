/*
 * Declares what a consent implementation supplies: two tracking switches, a parameter string for a
 * context, and instance creation and consent-screen opening that report through a result callback.
 * It also declares a hook that may pass consent on to a WebView.
 */
package de.fenrevia.funke_newsapp.flavor;

import android.content.Context;
import android.webkit.WebView;

public interface ConsentManagement {
    
    boolean isSnowplowTrackingActivated();
    
    String getCMPParameter(Context context);
    
    void createInstance(Context context, CMPResultCallback resultCallback);
    
    void openConsentScreen(Context context, CMPResultCallback resultCallback);
    
    void maybeShareConsent(WebView webView);
    
    boolean isFirebaseAnalyticsTrackingActivated();
}
