/*
 * Called by OkHttp when a response demands authentication. It exchanges the stored Strava refresh
 * token for a new token through the HttpApi in the shared holder. It saves the new token and
 * returns the original request rebuilt with it. Returning null tells OkHttp to stop retrying and
 * deliver the failing response to the caller. The refresh runs synchronously on the thread that
 * made the failed call.
 */
package com.callelia.cycliqplus2.data.remote;

import android.content.Context;

import com.callelia.cycliqplus2.data.model.TokenModel;
import com.callelia.cycliqplus2.data.preferences.OverlaySharedPrefUtility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Authenticator;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import retrofit2.Call;

public class TokenAuthenticator implements Authenticator {

	/**
	 * The authorization-header
	 */
	private static final String AUTHORIZATION = "Authorization";
	/**
	 * The default prefix for bearer
	 */
	private static final String BEARER = "Bearer ";

	private TokenServiceHolder tokenServiceHolder;
	private Context context;

	public TokenAuthenticator(Context context, TokenServiceHolder serviceHolder) {
		this.tokenServiceHolder = serviceHolder;
		this.context = context;
	}

	/**
	 * The refresh token is read from preferences on every call. Nothing is cached between
	 * attempts.
	 */
	public Request authenticate(Route route, Response response) throws IOException {

		OverlaySharedPrefUtility overlaySharedPrefUtility = OverlaySharedPrefUtility.getInstance(context);
		String refresh_token = overlaySharedPrefUtility.getStravaRefreshToken();

		final Map<String, String> tokenParams = new HashMap<>();
		tokenParams.put("client_id", "YOUR_STRAVA_CLIENT_ID");
		tokenParams.put("client_secret", "YOUR_STRAVA_CLIENT_SECRET");
		tokenParams.put("refresh_token", refresh_token);
		tokenParams.put("grant_type", "refresh_token");

		Call<TokenModel> responseCall = tokenServiceHolder.get().refreshToken(tokenParams);
		responseCall = tokenServiceHolder.get().refreshToken(tokenParams);
		try {
			// execute blocks until the refresh finishes. A response that is not successful falls
			// through to the final return null.
			retrofit2.Response<TokenModel> refresh_response = responseCall.execute();
			if (refresh_response.isSuccessful()) {
				TokenModel tokenModel = refresh_response.body();
				if (tokenModel == null) {
					return null;
				} else {
					// The token is stored before the retry request is built, so later calls that
					// read preferences get the new value.
					overlaySharedPrefUtility.setStravaToken(tokenModel);
					HttpUrl url = response.request().url();
					// access_token is replaced only when the failed request already carried it, as
					// getAthleteDetails and getActivities requests do. The Bearer header is
					// appended in every case.
					if (url.queryParameter("access_token") != null) {
						url = url.newBuilder().setQueryParameter("access_token", tokenModel.getToken()).build();
					}
					return response.request().newBuilder()
							.url(url)
							.addHeader(AUTHORIZATION, BEARER + tokenModel.getToken())
							.build();

				}

			}

		} catch (Exception ex) {
			// Any exception, including an IOException from execute, ends the attempt without a
			// retry request.
			return null;
		}

		return null;

	}
}
