/*
 * Logs a user in and then fetches that user's profile with the access token from the login. A data
 * source strategy picks where the login comes from: the disk or cache store, the server, or a
 * cache-then-disk-then-server chain. Server results are written to disk and then to the cache.
 * Credentials can be read back from the disk store. Setting the current user also adjusts the
 * cookies.
 */
package de.fenrevia.funke_newsapp.data.app.repository.user

import de.fenrevia.funke_newsapp.data.api.postmodel.LoginPostModel
import de.fenrevia.funke_newsapp.data.app.model.login.Login
import de.fenrevia.funke_newsapp.data.app.model.user.User
import de.fenrevia.funke_newsapp.data.app.repository.DataSourceStrategy
import de.fenrevia.funke_newsapp.presentation.lib.Tuple
import de.fenrevia.funke_newsapp.util.CookieHelper
import io.reactivex.Completable
import io.reactivex.Single
import timber.log.Timber

class UserRepository(private val cloud: UserCloud, private val disk: UserDisk, private val cache: UserCache) {

    /* Fields */
    var isLoadingCurrentUser: Boolean = false
    /**
     * Every assignment, null included, stores the value first and then calls adjustCookies on the
     * CookieHelper instance.
     */
    var currentUser: User? = null
        set(currentUser) {
            field = currentUser
            CookieHelper.getInstance().adjustCookies()
        }

    fun loginAndGetUser(dataSourceStrategy: DataSourceStrategy, dataHolder: UserUseCase.DataHolder): Single<User> {
        Timber.v("Loggin in with %s", dataHolder.toString())
        // appid stays null unless appendAppId is set, and getUser passes it on as is.
        var appid: String? = null
        if (dataHolder.loginPostModel.appendAppId) {
            appid = dataHolder.loginPostModel.appId
        }
        // The user fetch is subscribed only after login emits a result, so a login error ends the
        // chain before any user request.
        return this@UserRepository.login(dataSourceStrategy, dataHolder.endpointLogin, dataHolder.loginPostModel)
                .flatMap<User>({ login -> this@UserRepository.getUser(dataHolder.endpointUser, login.accessToken, appid) })
    }

    fun getCredentials(): Tuple<String, String> = disk.credentials

    /* Helper methods */
    private fun login(dataSourceStrategy: DataSourceStrategy, endpoint: String, loginPostModel: LoginPostModel): Single<Login> {
        // Any strategy other than the three named ones falls to the cache, disk and server chain.
        return when (dataSourceStrategy) {
            DataSourceStrategy.TEST_DISK_ONLY -> {
                loginFromDiskOnly
            }
            DataSourceStrategy.TEST_CACHE_ONLY -> {
                loginFromCacheOnly
            }
            DataSourceStrategy.CLOUD_ONLY -> {
                getLoginFromServerAndPersist(endpoint, loginPostModel)
            }
            else -> {  // default behaviour
                this@UserRepository.getLoginFromCacheOrDiskOrServerAndPersist(endpoint, loginPostModel)
            }
        }
    }

    private fun getLoginFromServerAndPersist(endpoint: String, loginPostModel: LoginPostModel): Single<Login> {
        // Credentials are saved only after a successful server login. The login then goes through
        // disk.save and cache.save, and the Single emits what cache.save returns.
        return cloud.login(endpoint, loginPostModel)
                .doOnSuccess {
                    disk.saveCredentials(loginPostModel.username, loginPostModel.password)
                }
                .flatMap { login -> disk.save(login) }
                .flatMap { login -> cache.save(login) }
    }

    private fun getLoginFromCacheOrDiskOrServerAndPersist(endpoint: String, loginPostModel: LoginPostModel): Single<Login> {
        // Tries the cache first, then the disk, then the server. A disk hit is also written to the
        // cache. The server call is only subscribed when both stores come back empty, and persists
        // its login to disk and cache.
        return cache.login
                .switchIfEmpty(disk.login.flatMapSingleElement { cache.save(it) })
                .switchIfEmpty(getLoginFromServerAndPersist(endpoint, loginPostModel))
    }

    private fun getUser(endpoint: String, accessToken: String?, appId: String?): Single<User>
            = if (accessToken != null) getUserFromServerAndPersist(endpoint, accessToken, appId) else Single.fromCallable { null }

    private fun getUserFromServerAndPersist(endpoint: String, accessToken: String, appId: String?): Single<User>
            = cloud.get(endpoint, accessToken, appId)
            .flatMap { user -> disk.save(user) }
            .flatMap { user -> cache.save(user) }

    fun syncPurchaseTokenIfExists() {
        cloud.syncPurchaseToken()
    }

    /**
     * The disk is cleared first, including credentials, and the cache only after that completes. A
     * disk error means the cache is not cleared.
     */
    fun clearAllSavedData(): Completable = clearDisk(true).andThen(clearCache())

    private fun clearCache(): Completable = cache.clear()

    private fun clearDisk(removeCredentialsAsWell: Boolean): Completable = disk.clearDisk(removeCredentialsAsWell)

    /**
     * toSingle turns an empty Maybe into a NoSuchElementException error, so with nothing stored
     * these strategies fail instead of asking the server.
     */
    private val loginFromDiskOnly: Single<Login>
        get() = disk.login.toSingle()

    private val loginFromCacheOnly: Single<Login>
        get() = cache.login.toSingle()

}
