package de.fenrevia.funke_newsapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.data.api.postmodel.LoginPostModel;
import de.fenrevia.funke_newsapp.data.app.model.user.User;
import de.fenrevia.funke_newsapp.data.app.repository.DataSourceStrategy;
import de.fenrevia.funke_newsapp.data.app.repository.user.UserRepository;
import de.fenrevia.funke_newsapp.data.app.repository.user.UserUseCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/** The user and login storage behind UserRepository: disk, memory cache and credentials. */
@RunWith(RobolectricTestRunner.class)
public class UserStorageTest {

    /**
     * A login is asked of the server once and stored with the credentials; after a restart it is
     * read from disk into the cache (issue 12 item 16); clearing the saved data removes login and
     * credentials.
     */
    @Test
    public void loginIsStoredReadBackAndCleared() throws Exception {
        // The recorder is closed at the end of the try block, also when an assertion fails.
        AccountHost.start();
        try (Recorder server = userServer()) {
            UserUseCase.DataHolder login = login(server, true);
            UserRepository repository = App.getComponent().getDataModule().getUserRepository();

            User user = repository.loginAndGetUser(DataSourceStrategy.ANY, login).blockingGet();

            assertEquals("Lena", user.userFirstName);
            // The last request the recorder saw carries the access token from the /login answer,
            // "token-1", as "Bearer token-1".
            assertEquals("Bearer token-1", server.last().header("Authorization"));
            assertEquals("lena.leser", repository.getCredentials().x);
            assertEquals("geheim", repository.getCredentials().y);

            // A new component and data module give a repository with an empty memory cache, so the
            // read below can only come from disk.
            App.removeApplicationComponentForAppRestart();
            App.getComponent().getDataModule().init();
            UserRepository restarted = App.getComponent().getDataModule().getUserRepository();
            restarted.loginAndGetUser(DataSourceStrategy.ANY, login).blockingGet();
            // Still one /login request: the restarted repository read the login from disk instead
            // of asking the server again.
            assertEquals(1, server.count("/login"));
            // The cache-only read finds the user, so the ANY read above put the disk copy into the
            // new cache.
            assertEquals("Lena", restarted.loginAndGetUser(DataSourceStrategy.TEST_CACHE_ONLY, login).blockingGet().userFirstName);

            restarted.clearAllSavedData().blockingAwait();

            // After clearing, both disk and cache are empty, which blockingGet reports as
            // NoSuchElementException.
            assertThrows(NoSuchElementException.class, () -> restarted.loginAndGetUser(DataSourceStrategy.TEST_DISK_ONLY, login).blockingGet());
            assertThrows(NoSuchElementException.class, () -> restarted.loginAndGetUser(DataSourceStrategy.TEST_CACHE_ONLY, login).blockingGet());
            // Cleared credentials read back as empty strings, not as null.
            assertEquals("", restarted.getCredentials().x);
            assertEquals("", restarted.getCredentials().y);
        }
    }

    /** A login whose post model appends no app id still gets its user, asked without an app id. */
    @Test
    public void loginWithoutAppIdGetsTheUser() throws Exception {
        AccountHost.start();
        try (Recorder server = userServer()) {
            UserUseCase.DataHolder login = login(server, false);

            User user = App.getComponent().getDataModule().getUserRepository().loginAndGetUser(DataSourceStrategy.CLOUD_ONLY, login).blockingGet();

            assertEquals("Lena", user.userFirstName);
            // String.valueOf turns a missing query into "null", so a request without any query
            // also passes.
            assertFalse(String.valueOf(server.last().query).contains("appId"));
        }
    }

    /** A login and user server that knows Lena Leser. */
    private static Recorder userServer() throws Exception {
        Map<String, String> answers = new HashMap<>();
        answers.put("/login", "{\"accessToken\": \"token-1\"}");
        answers.put("/user", "{\"userId\": \"4711\", \"userFirstName\": \"Lena\", \"userLastName\": \"Leser\", \"isSubscribed\": false}");
        return new Recorder(answers);
    }

    /** Lena's login at the server, with or without the app id appended. */
    private static UserUseCase.DataHolder login(Recorder server, boolean appendAppId) {
        // appendAppId decides whether the post model adds the app id; both tests share the same
        // name, password and recorder URLs.
        return new UserUseCase.DataHolder(new LoginPostModel("lena.leser", "geheim", appendAppId, "newsapp-hao"), server.url("/login"), server.url("/user"));
    }
}
