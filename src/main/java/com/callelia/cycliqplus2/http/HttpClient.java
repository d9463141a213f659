/*
 * Builds one shared OkHttp client and Retrofit service, held in static fields, and exposes static
 * methods that return unexecuted Calls for the remote API. init must run first: it creates the
 * OkHttp client and then the Retrofit proxy from it. Every public request method dereferences
 * mHttpApi, so calling one before init throws NullPointerException. Callers run each returned Call
 * themselves, either synchronously or by enqueueing it.
 */
package com.callelia.cycliqplus2.http;

import android.content.Context;

import com.callelia.cycliqplus2.models.ActivityModel;
import com.callelia.cycliqplus2.models.AthleteModel;
import com.callelia.cycliqplus2.models.StreamModel;
import com.callelia.cycliqplus2.models.TokenModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpClient {
    /**
     * http related constant.
     */
    private static final long HTTP_RESPONSE_CACHE = 10 * 1024 * 1024;

    /**
     * 45,000 ms, which is 45 seconds, is used for both the connect timeout and the read timeout.
     */
    private static final int HTTP_TIMEOUT_MS = 45000;

    private static String HOST = "www.strava.com";

    static final String API_TOKEN = "oauth/token";

    static final String API_REVOKE_TOKEN = "oauth/deauthorize";

    static final String API_ACTIVITIES = "athlete/activities";

    static final String API_STREAMS = "activities";

    static final String API_ATHLETE = "athlete";

    /**
     * This is built once when the class loads, so reassigning HOST afterwards does not change the
     * base URL that Retrofit uses.
     */
    private static String API_URL = "https://" + HOST;

    private static OkHttpClient httpClient;

    private static HttpApi mHttpApi;

    public static void init(Context context) {
        initOkHTTP(context);
    }

    /**
     * Order matters: initHttpClientApi reads httpClient, so the client must be assigned first.
     */
    private static void initOkHTTP(Context context) {
        httpClient = provideOkHttpClient(context);
        initHttpClientApi();
    }


    private static OkHttpClient provideOkHttpClient(Context context) {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(HTTP_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        builder.readTimeout(HTTP_TIMEOUT_MS, TimeUnit.MILLISECONDS);

        // Restrict to HTTP/1.1.
        builder.protocols(Collections.singletonList(Protocol.HTTP_1_1));
        // 10 MB response cache in the app cache directory.
        builder.cache(new Cache(context.getCacheDir(), HTTP_RESPONSE_CACHE));

        return builder.build();
    }


    private static void initHttpClientApi() {

        // Lenient parsing lets Gson accept JSON that strict mode would reject.
        final Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        final Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .client(httpClient)
                .baseUrl(API_URL)
                .addConverterFactory(GsonConverterFactory.create(gson));

        final Retrofit retrofit = retrofitBuilder.build();
        mHttpApi = retrofit.create(HttpApi.class);
    }

    /**
     * Exchanges an authorization code for a token by posting it as form fields together with the
     * client credentials and the scope.
     */
    public static Call<TokenModel> getToken(String code) {
        Map<String, String> params = new HashMap<>();
        params.put("client_id", "YOUR_CLIENT_ID");
        params.put("client_secret", "YOUR_CLIENT_SECRET");
        params.put("code", code);
        params.put("scope", "view_private");
        return mHttpApi.getToken(params);
    }

    public static Call<AthleteModel> getAthleteDetails(String token) {
        return mHttpApi.getAthleteDetails(token);
    }

    /**
     * Posts the token as a form field rather than as a query parameter, unlike the GET calls.
     */
    public static Call<TokenModel> deAuthorizeStravaToken(String token) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", token);
        return mHttpApi.deAuthorizeToken(params);
    }

    public static Call<List<ActivityModel>> getActivities(String token, int noOfItems) {
        return mHttpApi.getActivities(token, noOfItems);
    }

    /**
     * Always requests the high resolution; key becomes the stream type segment of the path.
     */
    public static Call<List<StreamModel>> getStream(long activityId, String key, String token) {
        return mHttpApi.getStreams(activityId, key, token, "high");
    }

}
