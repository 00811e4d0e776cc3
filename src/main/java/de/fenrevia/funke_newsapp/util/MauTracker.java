/*
 * Counts the app as active for the month by sending a GET to a tracking endpoint, gated by a
 * month/year stamp kept in shared preferences. trackMauLocal reads the stamp and sends a request
 * when it is missing or shouldTrack finds it older than the current month. The request runs
 * asynchronously, and the stamp is rewritten only after a successful response, so failed or
 * rejected requests are sent again on the next call.
 */
package de.fenrevia.funke_newsapp.util;

import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;

import java.util.Calendar;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

import timber.log.Timber;

public class MauTracker {
    private static final String BASE_URL = "https://tracking.example";
    private static final String ACCESS_KEY = "YOUR_ACCESS_KEY";
    private static final String TRACK_URL = BASE_URL + "/countMau?";

    /**
     * Preference key for the stamp, stored as the zero-based Calendar month, the separator, then
     * the year, e.g. "4/" followed by the year for May.
     */
    private static final String LAST_MAU_TRACKING_DATESTAMP = "lastMauTrackingDateStamp";
    private static final String MONTH_YEAR_SEPARATOR = "/";

    public void trackMauLocal(String appId, SharedPreferencesModule sharedPreferencesModule) {
        String lastMauTrackingDateStamp = sharedPreferencesModule.getStringSynchronously(LAST_MAU_TRACKING_DATESTAMP);

        // KEY_NOT_FOUND is the module's marker for an absent key, so the first run always sends a
        // request.
        if(lastMauTrackingDateStamp.equals(SharedPreferencesModule.KEY_NOT_FOUND)) {
            //lastMauTrackingDateStamp not yet set - only update if request returns success
            sendTrackRequest(appId, sharedPreferencesModule);
        } else {
            //check if actual date stamp (month + year) differs from last tracking timestamp
            //if so, update tracking and request
            if(shouldTrack(lastMauTrackingDateStamp)) {
                sendTrackRequest(appId, sharedPreferencesModule);
            }
        }
    }

    private void sendTrackRequest(String appId, SharedPreferencesModule sharedPreferencesModule) {
        OkHttpClient client = new OkHttpClient.Builder().build();
        // A new client and Retrofit instance are built on each call; the builder requires a base
        // URL, but the full URL passed through @Url takes precedence.
        Retrofit retrofit = new Retrofit.Builder().addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create()).client(client).baseUrl(BASE_URL).build();
        // appId is concatenated without URL encoding, so it must already be URL-safe.
        Call<Void> request = retrofit.create(TrackMauService.class).trackMau(TRACK_URL + "accessKey=" + ACCESS_KEY + "&applicationId=" + appId + "&platform=android");
        // enqueue runs the request asynchronously, so trackMauLocal returns before the stamp is
        // written.
        request.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Non-2xx responses leave the stamp unchanged, just like network failures.
                if(response.isSuccessful()) {
                    writeNewTimestamp(sharedPreferencesModule);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Timber.e(t);
            }
        });
    }

    private void writeNewTimestamp(SharedPreferencesModule sharedPreferencesModule) {
        // The stamp reflects the time the response arrived, not when the request was sent.
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        String lastMauTrackingDateStamp = month + MONTH_YEAR_SEPARATOR + year;
        sharedPreferencesModule.putStringSynchronously(LAST_MAU_TRACKING_DATESTAMP, lastMauTrackingDateStamp);
    }

    private boolean shouldTrack(String lastMauTrackingDateStamp) {
        String[] splitArray = lastMauTrackingDateStamp.split(MONTH_YEAR_SEPARATOR);
        // The stamp must be two integers around the separator; anything else makes parseInt or the
        // array access throw.
        int storedMonth = Integer.parseInt(splitArray[0]);
        int storedYear = Integer.parseInt(splitArray[1]);
        Calendar newTimeStamp = Calendar.getInstance();
        int newMonth = newTimeStamp.get(Calendar.MONTH);

        // Example: stored month 3 in the current year gives true only once the current month is 4
        // or later; any earlier stored year gives true whatever the month.
        if(storedYear < newTimeStamp.get(Calendar.YEAR)) {
            return true;
        } else {
            if(storedMonth < newMonth) {
                return true;
            }
            return false;
        }
    }

    private interface TrackMauService {
        @GET
        Call<Void> trackMau(@Url String trackUrlWithParams);
    }
}
