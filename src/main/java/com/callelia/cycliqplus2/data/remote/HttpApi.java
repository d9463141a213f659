/*
 * Declares the Retrofit endpoints for two remote services. The first group covers OAuth token
 * exchange, refresh and revocation, plus athlete, activity and stream reads on the Strava API. The
 * second group covers firmware-version lookups and a diagnostics upload, whose paths come from
 * constants in HttpClientCallelia. Each method only builds a Call; nothing is sent until the
 * caller executes or enqueues it. Paths that start with "/" resolve against the root of the base
 * URL's host, while the constant paths without a leading slash are appended to the base URL's
 * path.
 */
package com.callelia.cycliqplus2.data.remote;

import com.callelia.cycliqplus2.data.model.ActivityModel;
import com.callelia.cycliqplus2.data.model.AthleteModel;
import com.callelia.cycliqplus2.data.model.DeviceFirmwareVersion;
import com.callelia.cycliqplus2.data.model.DiagnosticsReport;
import com.callelia.cycliqplus2.data.model.StreamModel;
import com.callelia.cycliqplus2.data.model.TokenModel;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit service shared by HttpClient (Strava host) and HttpClientCallelia, each built on its own
 * base URL. An endpoint only reaches its intended server when called on the matching instance.
 */
public interface HttpApi {
    /**
     * getToken and refreshToken post to the same path and differ only in the fields the caller
     * puts in the map. The map entries become the form-encoded request body.
     */
    @FormUrlEncoded
    @POST("/oauth/token")
    Call<TokenModel> getToken(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/oauth/token")
    Call<TokenModel> refreshToken(@FieldMap Map<String, String> params);

    /**
     * The access token travels as a query parameter, not a header. That is why TokenAuthenticator
     * rewrites access_token in the URL when it retries such a request.
     */
    @GET("/api/v3/athlete")
    Call<AthleteModel> getAthleteDetails(@Query("access_token") String accessToken);

    @FormUrlEncoded
    @POST("/oauth/deauthorize")
    Call<TokenModel> deAuthorizeToken(@FieldMap Map<String, String> params);

    @GET("/api/v3/athlete/activities")
    Call<List<ActivityModel>> getActivities(@Query("access_token") String accessToken,
                                                   @Query("per_page") int itemsPerPage);

    /**
     * Both path segments are substituted into the URL. Resolution is sent as a query value, and
     * HttpClient always passes "high".
     */
    @GET("/api/v3/activities/{activityId}/streams/{type}")
    Call<List<StreamModel>> getStreams(@Path("activityId") long activityId,
                                       @Path("type") String type,
                                       @Query("access_token") String accessToken,
                                       @Query("resolution") String resolution);


    /**
     * Takes no parameters. The response body is parsed by the Gson converter of the instance this
     * is called on.
     */
    @GET(HttpClientCallelia.FW_UPDATER_FLY12CE)
    Call<DeviceFirmwareVersion> getFly12CELatestFW();

    @GET(HttpClientCallelia.FW_UPDATER_FLY6CE)
    Call<DeviceFirmwareVersion> getFly6CELatestFW();

    @GET(HttpClientCallelia.FW_UPDATER_CE603)
    Call<DeviceFirmwareVersion> getFly6GEN3LatestFW();

    /**
     * All four values go into the query string of a POST that has no body. Retrofit leaves out any
     * query parameter whose value is null.
     */
    @POST(HttpClientCallelia.SEND_DIAGNOSTICS_REPORT)
    Call<DiagnosticsReport> postDiagnosticsReport(@Query("device-report") String deviceReport,
                                                    @Query("device") String device,
                                                    @Query("platform") String platform,
                                                    @Query("serial-number") String serialNumber);

}
