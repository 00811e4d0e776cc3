package de.fenrevia.funke_newsapp.presentation.page.myprofile.loggedin;

import de.fenrevia.funke_newsapp.presentation.model.myprofile.MyProfileLoggedInViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView;

/**
 * Implemented by the logged-in profile screen: it draws the greeting, badge and account links and
 * carries out what a tapped link asks for.
 */
interface MyProfileLoggedInView extends PresenterView {

    void draw(MyProfileLoggedInViewModel myProfileLoggedInViewModel);

    void navigateToWebsite(String url, String targetTitle);

    void sendEmail(String email, String subject, String body);

    /**
     * The account link's URL, handed to the dialer as it is.
     */
    void dialPhoneNumber(String phoneNumber);
}
