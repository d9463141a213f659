/*
 * Builds one process-wide OkHttp client and HttpApi for the Strava host, and exposes static
 * wrappers that fill in request parameters. init must run first, because mHttpApi stays null until
 * then and every wrapper dereferences it. Construction order matters: provideOkHttpClient creates
 * an empty TokenServiceHolder and gives it to TokenAuthenticator, then initHttpClientApi fills the
 * holder once the Retrofit service exists. As a result, the authenticator refreshes tokens through
 * the same service and client whose 401 responses it handles.
 */
package com.callelia.cycliqplus2.data.remote;

import android.content.Context;

import com.callelia.cycliqplus2.data.model.ActivityModel;
import com.callelia.cycliqplus2.data.model.AthleteModel;
import com.callelia.cycliqplus2.data.model.StreamModel;
import com.callelia.cycliqplus2.data.model.TokenModel;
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

import timber.log.Timber;

public class HttpClient {

    /**
     * HOST only feeds the default value of API_URL.
     */
    private static String HOST = "www.strava.com";
    static final String API_TOKEN = "oauth/token";
    static final String API_REVOKE_TOKEN = "oauth/deauthorize";
    static final String API_ATHLETE = "athlete";
    static final String API_ACTIVITIES = "athlete/activities";
    static final String API_STREAMS = "activities";
    /**
     * Built once, at class initialisation, from the system property strava.url, else from HOST.
     * Assigning HOST later does not change API_URL.
     */
    private static String API_URL = System.getProperty("strava.url", "https://" + HOST);

    /**
     * 45 * 1000 = 45,000 ms, used as both the connect timeout and the read timeout.
     */
    private static final int HTTP_TIMEOUT_MS = 45 * 1000; // 45 seconds
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, the maximum size of the on-disk response cache.
     */
    private static final long HTTP_RESPONSE_CACHE = 10 * 1024 * 1024; // 10 MB
    /**
     * These three fields are static and replaced on every init. A TokenAuthenticator built earlier
     * keeps the holder it was given.
     */
    private static HttpApi mHttpApi;
    private static OkHttpClient httpClient;
    private static TokenServiceHolder tokenServiceHolder;

    /**
     * The Context supplies the cache directory and is kept by TokenAuthenticator to read and store
     * tokens.
     */
    public static void init(Context context) {
        Timber.d("Running HttpClient.init()...");
        initOkHTTP(context);
    }


    private static void initOkHTTP(Context context) {
        Timber.d("Running HttpClient.initOkHTTP()...");
        httpClient = provideOkHttpClient(context);
        initHttpClientApi();
    }


    /**
     * Creates a fresh holder, which stays empty until initHttpClientApi sets it.
     */
    private static OkHttpClient provideOkHttpClient(Context context) {
        Timber.d("Running HttpClient.provideOkHttpClient()...");
        tokenServiceHolder = new TokenServiceHolder();
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        okHttpBuilder.connectTimeout(HTTP_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        okHttpBuilder.readTimeout(HTTP_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        // Restricts the client to HTTP/1.1, so HTTP/2 is not negotiated even if the server offers
        // it.
        okHttpBuilder.protocols(Collections.singletonList(Protocol.HTTP_1_1));
        okHttpBuilder.cache(new Cache(context.getCacheDir(), HTTP_RESPONSE_CACHE));
        okHttpBuilder.authenticator(new TokenAuthenticator(context, tokenServiceHolder));
        return okHttpBuilder.build();
    }

    private static void initHttpClientApi() {
        Timber.d("Running HttpClient.initHttpClientApi()...");
        // Lenient Gson accepts JSON that strict parsing would reject, such as unquoted names.
        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit.Builder builder = new Retrofit.Builder()
                .client(httpClient)
                .baseUrl(API_URL)
                .addConverterFactory(GsonConverterFactory.create(gson));
        mHttpApi = builder.build().create(HttpApi.class);
        // This must follow create. Before it, the holder returns null, and a refresh attempted
        // inside authenticate would fail and return no retry request.
        tokenServiceHolder.set(mHttpApi);
    }


    /**
     * Exchanges an authorization code for a token. The code is passed through unchanged, next to
     * the fixed client fields and scope.
     */
    public static Call<TokenModel> getToken(String code) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("client_id", "YOUR_STRAVA_CLIENT_ID");
        paramMap.put("client_secret", "YOUR_STRAVA_CLIENT_SECRET");
        paramMap.put("code", code);
        paramMap.put("scope", "view_private");
        return mHttpApi.getToken(paramMap);
    }


    public static Call<AthleteModel> getAthleteDetails(String accessToken) {
        return mHttpApi.getAthleteDetails(accessToken);
    }


    /**
     * The token to revoke is sent as a form field in the POST body, not in the query string.
     */
    public static Call<TokenModel> deAuthorizeStravaToken(String accessToken) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("access_token", accessToken);
        return mHttpApi.deAuthorizeToken(paramMap);
    }


    /**
     * itemsPerPage is sent as per_page. No page parameter is sent.
     */
    public static Call<List<ActivityModel>> getActivities(String accessToken, int itemsPerPage) {
        return mHttpApi.getActivities(accessToken, itemsPerPage);
    }

    public static Call<List<StreamModel>> getStream(long activityId, String type, String accessToken) {
        return mHttpApi.getStreams(activityId, type, accessToken, "high");
    }

}
