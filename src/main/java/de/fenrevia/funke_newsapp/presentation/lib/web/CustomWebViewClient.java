/*
 * Decides how a WebView treats each navigation and reports its load progress and errors. Links are
 * checked against configured rules, and the first match picks the outcome: load in place, block,
 * open in a modal, go home, or open in an external app. A started, redirected and last finished
 * state is shared between onPageStarted, shouldOverrideUrlLoading and onPageFinished, so a load
 * that ends without leaving the page can be reported to the host view as a white page. Error
 * callbacks collect url, code and details into a Bundle that is sent as a tracking event when the
 * flavor enables it, and configured credentials answer HTTP auth for the main content host.
 */
package de.fenrevia.funke_newsapp.presentation.lib.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigPayWallForLinkedArticles;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigWebViewHtAccess;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseWebViewLinkRule;
import de.fenrevia.funke_newsapp.presentation.lib.interfaces.IWebView;
import de.fenrevia.funke_newsapp.presentation.page.article.article.ArticlePresenter;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;
import de.fenrevia.funke_newsapp.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomWebViewClient extends WebViewClient {

  /**
   * Rule targets as handleTarget compares them; EXTERNAL is also what getTarget returns when no
   * rule matches.
   */
  private static final String SELF = "self";
  private static final String MODAL = "modal";
  private static final String HOME = "home";
  private static final String BLOCK = "block";
  private static final String EXTERNAL = "external";
  private static final String WILDCARD = "*";
  private static final String QUESTION_MARK = "?";

  /**
   * Host view that receives progress, page loaded, white page, home and modal calls; the page
   * callbacks check it for null before use.
   */
  private final IWebView iWebView;
  private final ArticlePresenter articlePresenter;
  private ClientState state;
  /**
   * Rules are tried in list order and the first match wins, so their order in the configuration
   * decides overlapping cases; when the list is empty both overloads of shouldOverrideUrlLoading
   * return false and the WebView loads every link itself.
   */
  private List<FirebaseWebViewLinkRule> webViewLinkRules = new ArrayList<>();

  /**
   * Both stay null when no htaccess configuration exists, and then onReceivedHttpAuthRequest never
   * supplies credentials.
   */
  private String authUser;
  private String authPass;

  public CustomWebViewClient(
      IWebView iWebView,
      FragmentActivity mainActivity,
      ArticlePresenter articlePresenter) {
    this.iWebView = iWebView;
    this.articlePresenter = articlePresenter;
    state = new ClientState();
    webViewLinkRules = ConfigurationManager.createWebviewLinkConfig().getWebViewLinkRules();

    FirebaseConfigWebViewHtAccess configureWebViewHtAccess =
        ConfigurationManager.createWebViewHtAccessConfig().getFirebaseConfigWebViewHtAccess();

    if (configureWebViewHtAccess != null) {
      authUser = configureWebViewHtAccess.username;
      authPass = configureWebViewHtAccess.password;
    }
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    // A call here after onPageStarted marks the current navigation as redirected, which keeps
    // onPageFinished from reporting a white page; this happens before any early return.
    if (state != null && state.hasStarted()) {
      state.setRedirected(true);
    }

    if (webViewLinkRules.isEmpty()) {
      return false;
    }

    if (view.getOriginalUrl() == null) {
      return false;
    }

    boolean hasPlusArticleHint = hasPlusArticleHint(articlePresenter, url);
    // Rules are applied here only below Android N; from N on the result of the base class is
    // returned.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && url != null) {
      return handleTarget(url, getTarget(url), hasPlusArticleHint);
    } else {
      return super.shouldOverrideUrlLoading(view, url);
    }
  }

  /**
   * Give the host application a chance to take control when a URL is about to be loaded in the
   * current WebView.
   */
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    // The hint is computed before the null check on request, which is safe because
    // hasPlusArticleHint handles a null request.
    boolean hasPlusArticleHint = hasPlusArticleHint(articlePresenter, request);

    if (state != null && state.hasStarted()) {
      state.setRedirected(true);
    }

    if (webViewLinkRules.isEmpty()) {
      return false;
    }

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || request == null) {
      return super.shouldOverrideUrlLoading(view, request);
    }

    // Only navigations started by a user gesture are routed through the rules; script or server
    // driven loads go on in the WebView.
    if (!request.hasGesture()) {
      return false;
    }

    if (request.getUrl() != null) {
      Uri uri = request.getUrl();
      return handleTarget(uri.toString(), getTarget(uri.toString()), hasPlusArticleHint);
    } else {
      return super.shouldOverrideUrlLoading(view, request);
    }
  }

  // The url carries the configured plus article hint parameter set to true.
  private boolean hasPlusArticleHint(ArticlePresenter articlePresenter, String url) {
    String hint = getPlusArticleHint(articlePresenter);
    return hint != null && url != null && url.contains(hint);
  }

  private boolean hasPlusArticleHint(ArticlePresenter articlePresenter, WebResourceRequest request) {
    String hint = getPlusArticleHint(articlePresenter);
    return hint != null
        && request != null
        && request.getUrl() != null
        && request.getUrl().toString().contains(hint);
  }

  /**
   * Builds the query fragment name=true from the paywall config, for example a parameter named
   * plus gives plus=true; it returns null when the presenter is missing or the feature is inactive
   * or unnamed, which makes both hasPlusArticleHint overloads false.
   */
  private String getPlusArticleHint(ArticlePresenter articlePresenter) {
    if (articlePresenter == null) {
      return null;
    }
    FirebaseConfigPayWallForLinkedArticles payWallForLinkedArticles =
        App.getFirebaseDataHolder().config.payWallForLinkedArticles;
    if (payWallForLinkedArticles == null
        || !payWallForLinkedArticles.active
        || payWallForLinkedArticles.plusArticleHintParameterName == null
        || payWallForLinkedArticles.plusArticleHintParameterName.isEmpty()) {
      return null;
    }
    return payWallForLinkedArticles.plusArticleHintParameterName + "=true";
  }

  /**
   * Pattern kinds, by the count and place of asterisks: *x matches urls whose path before any ?
   * ends with x; x* matches urls starting with x; *x* matches; a lone * matches everything;
   * anything else must equal the url exactly.
   */
  private String getTarget(String url) {
    for (FirebaseWebViewLinkRule rule : webViewLinkRules) {

      // The length check keeps a lone * out of this branch so it falls to the catch-all case; a
      // rule with two or more asterisks is never a suffix or prefix rule.
      boolean beginsWithWildcard =
          Character.toString(rule.url.charAt(0)).equals(WILDCARD)
              && returnWildcardCharacterCount(rule.url) < 2
              && rule.url.length() > 1;
      boolean endsWithWildcard =
          Character.toString(rule.url.charAt((rule.url.length() - 1))).equals(WILDCARD)
              && returnWildcardCharacterCount(rule.url) < 2
              && rule.url.length() > 1;
      boolean twoWildcards = returnWildcardCharacterCount(rule.url) == 2;

      if (beginsWithWildcard) {

        // Example: rule *.pdf and url a/b.pdf?x=1 give suffix .pdf and url a/b.pdf, which ends
        // with it, so the rule matches.
        String modifiedRule = rule.url.substring(1);
        String modifiedUrl = url;
        if (url.contains(QUESTION_MARK)) {
          modifiedUrl = url.substring(0, url.indexOf(QUESTION_MARK));
        }

        if (modifiedUrl.endsWith(modifiedRule)) {
          return rule.target;
        }
      } else if (endsWithWildcard) {
        String modifiedRule = rule.url.substring(0, rule.url.length() - 1);
        if (url.startsWith(modifiedRule)) {
          return rule.target;
        }
      } else if (twoWildcards) {
        // Example: rule *id* gives id; url p/id/1 without a query matches by containment, while
        // url p?x=id1 is tested only on its query ?x=id1, which contains =id and so matches.
        String modifiedRule = rule.url.replace(WILDCARD, "");

        if (url.contains(QUESTION_MARK)) {
          String modifiedUrl = url.substring(url.indexOf(QUESTION_MARK));

          if (!modifiedUrl.isEmpty()
              && modifiedUrl.contains(
                  "=" + rule.url.substring(1, (rule.url.length() - 1)))) {
            return rule.target;
          } else {
            // A url that has a query but no matching =value skips this rule even if its path
            // contains the text.
            continue;
          }
        } else if (url.contains(modifiedRule)) {
          return rule.target;
        }
      } else {
        // Rules with three or more asterisks, or one inside the text, land here and match only by
        // exact equality.
        if ((rule.url.length() > 1) && (url.equals(rule.url))) {
          return rule.target;
        } else if (rule.url.length() == 1 && rule.url.equals(WILDCARD)) {
          return rule.target;
        }
      }
    }
    // A url matched by no rule opens outside the app.
    return EXTERNAL;
  }

  @Override
  public void onReceivedError(
      WebView view, WebResourceRequest request, WebResourceError error) {
    super.onReceivedError(view, request, error);

    // The try keeps a failure while reading request or error from stopping the logging; whatever
    // fields were filled before it are still sent.
    Bundle webViewError = new Bundle();
    try {
      String url = request.getUrl().toString();

      webViewError.putString("error_type", "onReceivedError");
      webViewError.putString("url", url);

      // Error code and description are only added from Android M on.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        webViewError.putString("error_code", String.valueOf(error.getErrorCode()));
      }

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        webViewError.putString("error_details", error.getDescription().toString());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    logWebViewError(webViewError);
  }

  @Override
  public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    super.onReceivedSslError(view, handler, error);
    // error.toString() supplies the details because SslError has no separate description.
    Bundle webViewError = new Bundle();
    try {
      String url = error.getUrl();

      webViewError.putString("error_type", "onReceivedSslError");
      webViewError.putString("url", url);
      webViewError.putString("error_code", String.valueOf(error.getPrimaryError()));
      webViewError.putString("error_details", error.toString());
    } catch (Exception e) {
      e.printStackTrace();
    }
    logWebViewError(webViewError);
  }

  @Override
  public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
    return super.shouldInterceptRequest(view, request);
  }

  @Override
  public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
    return super.shouldInterceptRequest(view, url);
  }

  @Override
  public void onPageStarted(WebView webView, String url, Bitmap favicon) {
    if (null != iWebView) {
      iWebView.webViewClientShowProgress();
    }

    if (this.state == null) {
      // Recreates the state if it is missing; setStarted returns the instance, so creation and
      // marking happen in one step.
      state = new ClientState().setStarted(true);
    } else {
      this.state.setStarted(true);
    }

    // Passes consent to the newly started page before it loads.
    App.getComponent().getDataModule().getConsentManagement().maybeShareConsent(webView);

    super.onPageStarted(webView, url, favicon);
  }

  @Override
  public void onPageFinished(
      WebView view, String url) {

    if (null != iWebView) {
      iWebView.webViewClientHideProgress();

      /*
       * A clicked link can trigger onPageStarted, shouldOverrideUrlLoading and onPageFinished even if
       * the navigation fails and the user stays on the page from where the link was clicked.
       *
       * If shouldOverrideUrlLoading is called after the page has started, the ClientState is marked
       * as 'redirected'. Otherwise a started page whose url has not already finished is handled as a
       * white page.
       */

      if (FlavorConfigurator.Companion.configuration().applyWebViewCustomWhitePageHandling()) {
        // In this case we don't want to initiate any follow-up actions, if this ClientState instance is null.
        if (state != null) {
          // Example: page A finished, so lastFinishedUrl is A; a click starts a load without
          // shouldOverrideUrlLoading, and onPageFinished with B reports a white page, while
          // onPageFinished with A again does not.
          if (!state.isRedirected() && state.hasStarted()) {
            if (!state.hadUrlAlreadyFinished(url)
                && !state.hasAnotherVersionOfTheSameUrlFinished(url)) {
              iWebView.handleWhitePage();
            }
            state.setStarted(false);
          }
          state.setLastFinishedUrl(url);
          // A redirect counts for this navigation only, so the next one is checked again.
          state.setStarted(false).setRedirected(false);
        }
      }

      iWebView.onPageLoaded(url);
    }

    // Cookie flush runs after every finished page, whether or not a host view is attached.
    CookieManager.getInstance().flush();

    super.onPageFinished(view, url);
  }

  @Override
  public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
    super.onTooManyRedirects(view, cancelMsg, continueMsg);

    if (null != iWebView) {
      iWebView.webViewClientHideProgress();
    }

    try {
      Bundle webViewError = new Bundle();
      webViewError.putString("error_type", "onTooManyRedirects");
      // The Message objects' string forms fill the url and error_code fields of this event.
      webViewError.putString("url", cancelMsg.toString());
      webViewError.putString("error_code", continueMsg.toString());
      logWebViewError(webViewError);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onReceivedError(
      WebView view, int errorCode, String description, String failingUrl) {
    super.onReceivedError(view, errorCode, description, failingUrl);

    if (null != iWebView) {
      iWebView.webViewClientHideProgress();
    }

    Bundle webViewError = new Bundle();
    try {
      webViewError.putString("error_type", "onReceivedError");
      webViewError.putString("url", failingUrl);
      webViewError.putString("error_code", String.valueOf(errorCode));
      webViewError.putString("error_details", description);
    } catch (Exception e) {
      e.printStackTrace();
    }
    logWebViewError(webViewError);
  }

  @Override
  public void onReceivedHttpError(
      WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
    super.onReceivedHttpError(view, request, errorResponse);

    if (null != iWebView) {
      iWebView.webViewClientHideProgress();
    }

    Bundle webViewError = new Bundle();
    try {
      webViewError.putString("error_type", "onReceivedHttpError");
      webViewError.putString("url", request.getUrl().toString());
      webViewError.putString("error_code", String.valueOf(errorResponse.getStatusCode()));
      webViewError.putString("error_details", errorResponse.getReasonPhrase());
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Like the other error callbacks, the event is logged even when reading the request or
    // response failed part way.
    logWebViewError(webViewError);
  }

  @Override
  public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
      String realm) {
    // The credentials go only to the host of the app's own content server.
    if (null != authUser && null != authPass
        && host.equals(Uri.parse(Util.getBaseUrls().getFirst()).getHost())) {
      handler.proceed(authUser, authPass);
    }
    super.onReceivedHttpAuthRequest(view, handler, host, realm);
  }

  /**
   * Counts asterisks anywhere in the input, for example *a*b gives 3; getTarget uses the count to
   * choose the pattern kind.
   */
  private int returnWildcardCharacterCount(String input) {
    int characterCount = 0;
    final Pattern pattern = Pattern.compile("([*])");
    final Matcher matcher = pattern.matcher(input);
    while (matcher.find()) {
      characterCount++;
    }
    return characterCount;
  }

  /**
   * Returning true stops the WebView from loading the url, false lets it load in place; an unknown
   * target string loads in place.
   */
  private boolean handleTarget(String url, String target, boolean hasPlusArticleHint) {
    switch (target) {
      case BLOCK:
        return true;
      case SELF:
        return false;
      case MODAL:
        // The modal receives the paywall hint flag so it can treat the linked article as a plus
        // article.
        handleModal(url, hasPlusArticleHint);
        return true;
      case HOME:
        iWebView.openHome();
        return true;
      case EXTERNAL:
        openInBrowser(url);
        return true;
      default:
        return false;
    }
  }

  private void handleModal(String url, boolean hasPlusArticleHint) {
    iWebView.loadUrlInModal(url, hasPlusArticleHint);
  }

  private void openInBrowser(String url) {
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(url));
      // Starting an activity from the application context requires a new task flag.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      App.getApplication().getApplicationContext().startActivity(intent);
    } catch (ActivityNotFoundException e) {
      e.printStackTrace();
    }
  }

  /**
   * ClientState class used to improve the heuristic for detecting unsuccessful navigation
   * attempts.
   */
  private static class ClientState {

    /**
     * lastFinishedUrl starts empty, so before the first finished page no non-empty url counts as
     * already finished.
     */
    private boolean started = false;
    private boolean isRedirected = false;
    private String lastFinishedUrl = "";

    // setter and getter
    private void setRedirected(boolean redirected) {
      this.isRedirected = redirected;
    }

    /**
     * Returns the instance so calls can chain, as in onPageStarted and onPageFinished.
     */
    private ClientState setStarted(boolean started) {
      this.started = started;
      return this;
    }

    private void setLastFinishedUrl(String url) {
      this.lastFinishedUrl = url;
    }

    private boolean hasStarted() {
      return started;
    }

    private boolean isRedirected() {
      return isRedirected;
    }

    private boolean hadUrlAlreadyFinished(String url) {
      return this.lastFinishedUrl.equals(url);
    }

    // Only an empty url counts as another version of an already finished url.
    public boolean hasAnotherVersionOfTheSameUrlFinished(String url) {
      return ("".equals(url));
    }
  }

  private void logWebViewError(Bundle bundle){
    try {
      // Tracking happens only when the flavor enables web view error tracking; any exception is
      // printed so logging cannot break the calling callback.
      if(FlavorConfigurator.Companion.configuration().trackWebViewErrors()) {
        App.getComponent().getDataModule().getTrackingRepository().trackEvent("ArticleScreen", "article_webview", bundle);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
