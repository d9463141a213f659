/*
 * Lazily builds one Retrofit HttpApi bound to BASE_URL, used for the firmware lookups and the
 * diagnostics upload. It sets no client, so Retrofit uses its own default OkHttp client, and none
 * of HttpClient's timeouts, cache or token authenticator apply. getInstance is synchronized, so
 * concurrent first calls create a single instance, and getMyApi returns the service that instance
 * built.
 */
package com.callelia.cycliqplus2.data.remote;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpClientCallelia {

    /**
     * Retrofit requires a base URL ending in "/". The relative endpoint paths are appended after
     * it. The system property callelia.url, when set, replaces the address.
     */
    static final String BASE_URL = System.getProperty("callelia.url", "https://callelia.com/");
    /**
     * These are relative paths, appended after BASE_URL. SEND_DIAGNOSTICS_REPORT carries its own
     * action query, and postDiagnosticsReport adds its query values after it.
     */
    static final String FW_UPDATER_FLY12CE = "files/software/fw/updater/fly12ce_latest.txt";
    static final String FW_UPDATER_FLY6CE = "files/software/fw/updater/fly6ce_latest.txt";
    static final String FW_UPDATER_CE603 = "files/software/fw/updater/CE603_latest.txt";
    static final String SEND_DIAGNOSTICS_REPORT = "cycliqplus-reports/?action=save-report";
    private static HttpClientCallelia instance;
    /**
     * Static, but assigned only in the private constructor, so it is null until the first
     * getInstance call.
     */
    private static HttpApi httpApi;

    private HttpClientCallelia() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        httpApi = retrofit.create(HttpApi.class);
    }

    public static synchronized HttpClientCallelia getInstance() {
        if (instance == null) {
            instance = new HttpClientCallelia();
        }
        return instance;
    }

    public HttpApi getMyApi() {
        return httpApi;
    }

}
