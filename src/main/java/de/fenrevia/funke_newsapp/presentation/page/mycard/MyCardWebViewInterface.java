package de.fenrevia.funke_newsapp.presentation.page.mycard;

import android.webkit.JavascriptInterface;

/**
 * The JavaScript bridge of the MyCard web pages, registered as "appInterfaceAndroid": a page calls
 * appInterfaceAndroid.openScanner() or appInterfaceAndroid.setPageTitle(title), and the call is
 * handed on to the screen.
 */
public class MyCardWebViewInterface {

    private final MyCardJSView view;

    public MyCardWebViewInterface(MyCardJSView view) {
        this.view = view;
    }

    /**
     * Only public methods with this annotation can be called from the page. Without it, the method
     * disappears from appInterfaceAndroid.
     */
    @JavascriptInterface
    public void openScanner() {
        view.openScanner();
    }

    @JavascriptInterface
    public void setPageTitle(String title) {
        // The title is passed on as the page sent it, on the bridge thread.
        view.setPageTitle(title);
    }
}
