/*
 * Declares the remote endpoints as a Retrofit interface, whose implementation HttpClient builds
 * and calls. The two POST methods send form-encoded fields taken from a map. The GET methods pass
 * the access token as a query parameter.
 */
package com.callelia.cycliqplus2.http;

import com.callelia.cycliqplus2.models.ActivityModel;
import com.callelia.cycliqplus2.models.AthleteModel;
import com.callelia.cycliqplus2.models.StreamModel;
import com.callelia.cycliqplus2.models.TokenModel;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface HttpApi {

    @FormUrlEncoded
    @POST("/oauth/token")
    Call<TokenModel> getToken(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/oauth/deauthorize")
    Call<TokenModel> deAuthorizeToken(@FieldMap Map<String, String> params);

    @GET("/api/v3/athlete/activities")
    Call<List<ActivityModel>> getActivities(@Query("access_token") String token, @Query("per_page") int perPage);

    @GET("/api/v3/athlete")
    Call<AthleteModel> getAthleteDetails(@Query("access_token") String token);

    /**
     * The activity id and stream type are placed into the URL path, and the token and resolution
     * go into the query string.
     */
    @GET("/api/v3/activities/{activityId}/streams/{type}")
    Call<List<StreamModel>> getStreams(@Path("activityId") long activityId, @Path("type") String type,
                                       @Query("access_token") String token, @Query("resolution") String resolution);
}
