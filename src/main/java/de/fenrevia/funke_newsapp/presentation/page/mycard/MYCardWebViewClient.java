/*
 * Translates WebView page events into calls on an IWebView listener: a page start shows its
 * progress indicator, and a finished page hides it and passes the URL on through onPageLoaded.
 * HTTP errors, main-page errors from the older error overload and too many redirects only hide the
 * indicator. The listener may be null, so each forwarding call is guarded, and without a listener
 * the client keeps the default WebView behaviour plus logging.
 */
package de.fenrevia.funke_newsapp.presentation.page.mycard;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.fenrevia.funke_newsapp.presentation.lib.interfaces.IWebView;

import timber.log.Timber;

public class MYCardWebViewClient extends WebViewClient {
    private final IWebView iWebView;

    MYCardWebViewClient(IWebView iWebView) {
        this.iWebView = iWebView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }


    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        Timber.e("WebView received an Error.");
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The default handling cancels the load, so a page with a certificate problem is not
        // displayed; this override only adds a log line.
        super.onReceivedSslError(view, handler, error);
        Timber.e("WebView received an SSL Error.");
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (iWebView != null) {
            iWebView.webViewClientShowProgress();
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (iWebView != null) {
            iWebView.webViewClientHideProgress();
            // The URL passed here is the one the fragment records in its back-navigation history.
            iWebView.onPageLoaded(url);
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        super.onTooManyRedirects(view, cancelMsg, continueMsg);
        if (iWebView != null) {
            iWebView.webViewClientHideProgress();
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        if (iWebView != null) {
            iWebView.webViewClientHideProgress();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (iWebView != null) {
            iWebView.webViewClientHideProgress();
        }
    }
}
