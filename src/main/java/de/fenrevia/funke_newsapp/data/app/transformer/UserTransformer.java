package de.fenrevia.funke_newsapp.data.app.transformer;

import de.fenrevia.funke_newsapp.component.module.JsonModule;
import de.fenrevia.funke_newsapp.data.api.model.login.ApiLogin;
import de.fenrevia.funke_newsapp.data.api.model.user.ApiUser;
import de.fenrevia.funke_newsapp.data.app.model.login.Login;
import de.fenrevia.funke_newsapp.data.app.model.user.User;

public class UserTransformer {

    public static Login transform(JsonModule jsonModule, ApiLogin apiLogin) {
        return new Login(apiLogin.accessToken);
    }

    public static User transform(JsonModule jsonModule, ApiUser apiUser) {
        return new User(apiUser.userId, apiUser.userFirstName, apiUser.userLastName, apiUser.isSubscribed, apiUser.alertMessage, apiUser.testPeriodEndDate);
    }
}
