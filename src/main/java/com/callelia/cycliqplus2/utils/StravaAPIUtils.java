/*
 * Wraps Strava web calls made through HttpClient, each queued asynchronously with Retrofit and
 * answered through a listener: token exchange and revocation, athlete details, and activity
 * lookups. matchStrava finds activities whose time span overlaps a video and hands each one to
 * getStreamInfo, which writes every returned data stream to the video cache and reports a filled
 * AvatarItem. getAndSaveActivities does the same for up to 20 activities through saveStreamInfo.
 * Each resulting item is stored with DataHelper, and the shared static counters report the total
 * once the count of handled stream responses reaches zero. setAvatarItem later reloads the cached
 * stream files through the relative paths that setAvatarData recorded.
 */
package com.callelia.cycliqplus2.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.callelia.cycliqplus2.data.local.DataHelper;
import com.callelia.cycliqplus2.data.model.ActivityModel;
import com.callelia.cycliqplus2.data.model.AthleteModel;
import com.callelia.cycliqplus2.data.model.AvatarItem;
import com.callelia.cycliqplus2.data.model.StreamModel;
import com.callelia.cycliqplus2.data.model.TokenModel;
import com.callelia.cycliqplus2.data.model.VideoItem;
import com.callelia.cycliqplus2.data.remote.HttpClient;
import com.callelia.cycliqplus2.ui.listeners.OnlineStravaListener;
import com.callelia.cycliqplus2.ui.listeners.StravaListener;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class StravaAPIUtils {

    /**
     * Holds the listener passed by whichever of getToken and deAuthorizeToken was called most
     * recently. Each response is delivered to the listener passed with its own request.
     */
    private static GetTokenComplete getTokenComplete;
    /**
     * Number of saveStreamInfo responses still outstanding in the current getAndSaveActivities
     * run. It is set from the kept activity count, lowered once per handled response on a
     * background thread, and reaching zero triggers the final onSuccess. It is shared by all
     * calls, so a second run started before the first ends overwrites it.
     */
    private static int activitiesCount;
    /**
     * Number of activities kept by the latest getAndSaveActivities run; it is the value reported
     * as a string through onSuccess, for example "20".
     */
    private static int totalCount;

    public interface GetTokenComplete {
        void onGetTokenComplete(TokenModel tokenModel);
    }

    public interface GetAthleteDetailsComplete {
        void onComplete(AthleteModel athlete);
    }

    /**
     * Exchanges an authorization code for a token. The listener is called only when the response
     * is successful and carries a non-blank token. An error response is printed and a transport
     * failure is only logged, so in those cases the listener is never called.
     */
    public static void getToken(String code, GetTokenComplete getTokenComplete) {
        StravaAPIUtils.getTokenComplete = getTokenComplete;
        Call<TokenModel> tokenModelCall = HttpClient.getToken(code);
        tokenModelCall.enqueue(new Callback<TokenModel>() {
            @Override
            public void onResponse(Call<TokenModel> call, Response<TokenModel> response) {
                if (response.isSuccessful()) {
                    TokenModel tokenModel = response.body();
                    if (tokenModel != null) {
                        if (StringUtils.isNotBlank(tokenModel.getToken())) {
                            getTokenComplete.onGetTokenComplete(tokenModel);
                        }
                    }
                } else {
                    System.out.println(response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<TokenModel> call, Throwable t) {
                Timber.d("getToken failed");
            }
        });
    }

    /**
     * Sends a token for revocation and follows the same rule as getToken: the listener runs only
     * for a successful response whose body holds a non-blank token, and otherwise there is no
     * callback.
     */
    public static void deAuthorizeToken(String token, GetTokenComplete getTokenComplete) {
        StravaAPIUtils.getTokenComplete = getTokenComplete;
        Call<TokenModel> tokenModelCall = HttpClient.deAuthorizeStravaToken(token);
        tokenModelCall.enqueue(new Callback<TokenModel>() {
            @Override
            public void onResponse(Call<TokenModel> call, Response<TokenModel> response) {
                if (response.isSuccessful()) {
                    TokenModel tokenModel = response.body();
                    if (tokenModel != null) {
                        if (StringUtils.isNotBlank(tokenModel.getToken())) {
                            getTokenComplete.onGetTokenComplete(tokenModel);
                        }
                    }
                } else {
                    System.out.println(response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<TokenModel> call, Throwable t) {
                Timber.e("deAuthorizeToken failed");
            }
        });
    }

    /**
     * complete receives response.body() whatever the HTTP status, so with Retrofit it gets null
     * for an error response. On a transport failure complete is not called at all.
     */
    public static void getAthleteDetails(String token, GetAthleteDetailsComplete complete) {
        Call<AthleteModel> athleteModelCall = HttpClient.getAthleteDetails(token);
        athleteModelCall.enqueue(new Callback<AthleteModel>() {
            @Override
            public void onResponse(Call<AthleteModel> call, Response<AthleteModel> response) {
                complete.onComplete(response.body());
            }

            @Override
            public void onFailure(Call<AthleteModel> call, Throwable t) {
                Timber.e("getAthleteDetails failed");
            }
        });
    }

    /**
     * Fetches activities (passing 80 to HttpClient.getActivities) and starts one stream download
     * per activity overlapping the video window. The listener can therefore receive several
     * onSuccess calls, one per overlapping activity, or a single noStrava when none overlap.
     */
    public static void matchStrava(String token, long videoStartTime, long videoEndTime, OnlineStravaListener onlineStravaListener) {
        Call<List<ActivityModel>> activityModelCall = HttpClient.getActivities(token, 80);
        activityModelCall.enqueue(new Callback<List<ActivityModel>>() {
            @Override
            public void onResponse(Call<List<ActivityModel>> call, Response<List<ActivityModel>> response) {
                List<ActivityModel> body = response.body();

                Log.d("Strava Response: ", "HTTP code: " + response.code());
                Log.d("Strava Response: ", "X-RateLimit-Limit: " + response.headers().get("X-RateLimit-Limit"));
                Log.d("Strava Response: ", "X-RateLimit-Usage: " + response.headers().get("X-RateLimit-Usage"));

                // The usage header is checked before the body. If the header is absent, the method
                // returns without calling any listener method, even when the body holds
                // activities.
                String rateLimits = response.headers().get("X-RateLimit-Usage");
                if (rateLimits == null)
                    return;

                // The header holds comma-separated usage counts, and the second value is taken as
                // the daily usage, which is used only in the error message. For "12,340",
                // dailyUsage is "340".
                String[] parts = rateLimits.split(",");
                String dailyUsage = parts[1];

                if (body != null) {
                    List<ActivityModel> activityModels = new ArrayList<>();
                    boolean hasMatch = false;
                    if (body.size() > 0) {
                        for (ActivityModel activityModel : body) {
                            // Only activities with both start coordinates are kept, so an activity
                            // lacking either one can never match a video.
                            if (activityModel.getStartLatitude() != null && activityModel.getStartLongitude() != null) {
                                activityModels.add(activityModel);
                            }
                        }

                        for (ActivityModel activityModel : activityModels) {
                            // The pattern quotes T and Z, so both are matched as literal
                            // characters rather than as a zone, and the result is whole seconds
                            // held in an int.
                            int stravaStartTime = TimeUtils.getTimeSeconds(activityModel.getStartDateLocal(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
                            int stravaEndTime = stravaStartTime + activityModel.getElapsedTime();

                            // The overlap test below is inclusive. With start 1000 and elapsed
                            // 600, the end is 1600; a video from 1500 to 2000 matches since 1000
                            // <= 2000 and 1600 >= 1500, while a video from 1700 fails the second
                            // test.
                            Timber.d(stravaStartTime + " Video Start Time: " + videoStartTime + " Strava End Time: " + stravaEndTime + " Video End Time: " + videoEndTime);

                            // activity overlaps the video's time range
                            if ((stravaStartTime <= videoEndTime) && (stravaEndTime >= videoStartTime)) {
                                long activityId = activityModel.getActivityId();
                                hasMatch = true;
                                getStreamInfo(token, activityId, stravaStartTime, stravaEndTime, onlineStravaListener);
                            }
                        }
                        // noStrava fires only when a non-empty list had no overlap; an empty list
                        // calls neither noStrava nor onSuccess.
                        if (!hasMatch) {
                            onlineStravaListener.noStrava();
                        }

                    }
                }

                // With Retrofit a non-2xx response has a null body, so for such responses only
                // errorMessage fires. Any code other than 200, including other 2xx codes, also
                // triggers it.
                if (response.code() != HttpURLConnection.HTTP_OK) {
                    onlineStravaListener.errorMessage(dailyUsage);
                }
            }

            @Override
            public void onFailure(Call<List<ActivityModel>> call, Throwable t) {
                // Called when no response arrives at all, for example on a network error, and
                // reported through onFail.
                onlineStravaListener.onFail();
            }
        });


    }

    /**
     * Fetches activities (passing 20 to HttpClient.getActivities) and gives onSuccess the id and
     * local start date of the first listed activity that has start coordinates, joined by one
     * space. Nothing is reported when no activity qualifies or the body is null.
     */
    public static void checkUpdates(String token, StravaListener stravaListener) {
        Call<List<ActivityModel>> activityModelsCall = HttpClient.getActivities(token, 20);
        activityModelsCall.enqueue(new Callback<List<ActivityModel>>() {
            @Override
            public void onResponse(Call<List<ActivityModel>> call, Response<List<ActivityModel>> response) {
                List<ActivityModel> body = response.body();

                if (body != null) {
                    List<ActivityModel> activityModels = new ArrayList<>();
                    if (body.size() > 0) {
                        for (ActivityModel activityModel : body) {
                            if (activityModel.getStartLatitude() != null && activityModel.getStartLongitude() != null) {
                                activityModels.add(activityModel);
                            }
                        }

                        if (activityModels.size() > 0) {
                            String result = activityModels.get(0).getActivityId() + " " + activityModels.get(0).getStartDateLocal();
                            Timber.d("RESULT = %s", result);
                            stravaListener.onSuccess(result.trim());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<List<ActivityModel>> call, Throwable t) {
                stravaListener.onFail();
            }
        });

        // Runs right after the request is queued, before any response arrives.
        Log.d("Strava: ", "checkUpdates() finished");
    }

    /**
     * Requests eight stream types for one activity. When a body arrives, it writes each stream to
     * the cache and builds the AvatarItem on a background thread, so onSuccess is called off the
     * main thread. A null body calls noStrava instead.
     */
    private static void getStreamInfo(String token, long activityId, int activityStartTime, int activityEndTime, OnlineStravaListener onlineStravaListener) {
        Timber.i("Strava getStream() " + activityId + " time,latlng,heartrate,watts,velocity_smooth,altitude,grade_smooth,cadence");
        Call<List<StreamModel>> streamModelCall = HttpClient.getStream(activityId, "time,latlng,heartrate,watts,velocity_smooth,altitude,grade_smooth,cadence", token);
        streamModelCall.enqueue(new Callback<List<StreamModel>>() {
            @Override
            public void onResponse(Call<List<StreamModel>> call, Response<List<StreamModel>> response) {
                List<StreamModel> streamModels = response.body();
                if (streamModels != null) {
                    AsyncTask.execute(() -> {
                        AvatarItem avatarItem = new AvatarItem();
                        for (StreamModel streamModel : streamModels) {
                            // The file name is the current system date, the activity id and the
                            // stream type. The
                            // AvatarItem keeps this relative path so setAvatarItem can reload the
                            // data later.
                            String path = TimeUtils.getCurrentSystemDate() + "-" + activityId + "-" + streamModel.getType();
                            // The stream data is written to the cache before setAvatarData runs,
                            // so a file is kept even for a type that setAvatarData ignores.
                            FileUtils.writeFile(FileUtils.VIDEO_CACHE_PATH + path, streamModel.getData());
                            setAvatarData(avatarItem, streamModel.getType(), streamModel.getData(), path);
                        }

                        avatarItem.setVideoId(activityId);
                        // Start and end are stored as decimal strings of the seconds, which
                        // alignVideoTimeToAvatar parses back with Integer.parseInt.
                        avatarItem.setDataStartTime(activityStartTime + "");
                        avatarItem.setDataEndTime(activityEndTime + "");

                        onlineStravaListener.onSuccess(avatarItem);
                    });
                } else {
                    onlineStravaListener.noStrava();
                }
            }

            @Override
            public void onFailure(Call<List<StreamModel>> call, Throwable t) {
                onlineStravaListener.onFail();
            }
        });

    }

    /**
     * Fetches activities (passing 40 to HttpClient.getActivities), keeps up to 20 that have start
     * coordinates, and saves the streams of each one. onSuccess receives the kept count as a
     * string once every stream response has been handled, and a null body reports nothing.
     */
    public static void getAndSaveActivities(String token, StravaListener stravaListener) {
        Call<List<ActivityModel>> activityModelsCall = HttpClient.getActivities(token, 40);
        activityModelsCall.enqueue(new Callback<List<ActivityModel>>() {
            @Override
            public void onResponse(Call<List<ActivityModel>> call, Response<List<ActivityModel>> response) {
                List<ActivityModel> body = response.body();

                if (body != null) {
                    List<ActivityModel> activityModels = new ArrayList<>();
                    if (body.size() > 0) {
                        int count = 0;
                        for (ActivityModel activityModel : body) {
                            // Stops collecting once 20 qualifying activities are kept; if 40 are
                            // returned and 25 have coordinates, the first 20 of those are kept.
                            if (count == 20)
                                break;
                            if (activityModel.getStartLatitude() != null && activityModel.getStartLongitude() != null) {
                                activityModels.add(activityModel);
                                count++;
                            }
                        }

                        // Both counters are set before any stream request is sent, so each
                        // response lowers the full count. With 20 kept, onSuccess("20") follows
                        // the 20th handled response.
                        activitiesCount = activityModels.size();
                        totalCount = activitiesCount;

                        // With no qualifying activity, the total "0" is reported at once, because
                        // no stream request exists to lower the counter.
                        if (activityModels.size() > 0) {

                            for (ActivityModel activityModel : activityModels) {
                                int stravaStartTime = TimeUtils.getTimeSeconds(activityModel.getStartDateLocal(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
                                int stravaEndTime = stravaStartTime + activityModel.getElapsedTime();
                                long activityId = activityModel.getActivityId();
                                saveStreamInfo(token, activityId, stravaStartTime, stravaEndTime, stravaListener);
                            }
                        } else
                            stravaListener.onSuccess("" + totalCount);
                    } else
                        stravaListener.onSuccess("" + totalCount);
                }
            }

            @Override
            public void onFailure(Call<List<ActivityModel>> call, Throwable t) {
                stravaListener.onFail();
            }
        });

    }

    /**
     * Repeats the download and cache steps of getStreamInfo, but inserts the item through
     * DataHelper instead of returning it. Each handled response, with or without a body, lowers
     * activitiesCount so that the total is reported a single time.
     */
    private static void saveStreamInfo(String token, long activityId, int activityStartTime, int activityEndTime, StravaListener stravaListener) {
        Call<List<StreamModel>> streamModelCall = HttpClient.getStream(activityId, "time,latlng,heartrate,watts,velocity_smooth,altitude,grade_smooth,cadence", token);
        streamModelCall.enqueue(new Callback<List<StreamModel>>() {
            @Override
            public void onResponse(Call<List<StreamModel>> call, Response<List<StreamModel>> response) {

                List<StreamModel> streamModels = response.body();
                if (streamModels != null) {

                    AsyncTask.execute(() -> {
                        AvatarItem avatarItem = new AvatarItem();
                        for (StreamModel streamModel : streamModels) {
                            String path = TimeUtils.getCurrentSystemDate() + "-" + activityId + "-" + streamModel.getType();
                            FileUtils.writeFile(FileUtils.VIDEO_CACHE_PATH + path, streamModel.getData());
                            setAvatarData(avatarItem, streamModel.getType(), streamModel.getData(), path);
                        }

                        avatarItem.setVideoId(activityId);
                        avatarItem.setDataStartTime(activityStartTime + "");
                        avatarItem.setDataEndTime(activityEndTime + "");

                        DataHelper.getInstance().insertStravaInfo(avatarItem);

                        // The decrement follows the insert, so the final onSuccess comes only
                        // after the last item is stored.
                        activitiesCount--;

                        // all pending activities have been saved
                        if (activitiesCount <= 0) {
                            stravaListener.onSuccess("" + totalCount);

                        }
                    });


                } else {
                    // A null body still counts as handled; without this decrement the count could
                    // not reach zero. It runs on a background thread like the success path.
                    AsyncTask.execute(() -> {
                        activitiesCount--;
                        if (activitiesCount <= 0) {
                            stravaListener.onSuccess("" + totalCount);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<List<StreamModel>> call, Throwable t) {
                // Calls onFail without lowering activitiesCount, so this request is not counted
                // toward the final onSuccess.
                stravaListener.onFail();
            }
        });

    }

    /**
     * Sets the video's time relative to the start of the avatar data by subtracting the stored
     * start seconds from the video datetime; a datetime of 1600 with start "1000" gives 600. A
     * null AvatarItem leaves the video unchanged, and a non-numeric start string makes parseInt
     * throw NumberFormatException.
     */
    private static void alignVideoTimeToAvatar(VideoItem videoItem) {
        AvatarItem avatarItem = videoItem.getAvatarItem();

        if (avatarItem == null) {
            Timber.d("avatar item is null");
            return;
        }
        videoItem.setRelativeAvatarTime(videoItem.getDatetime() - Integer.parseInt(avatarItem.getDataStartTime()));
    }

    public interface GetStreamComplete {
        void onGetStreamComplete(VideoItem videoItem);
    }

    /**
     * Routes one stream by its type name to the matching data and path setters; the names are the
     * same eight listed in the stream request. Any other type leaves the item unchanged.
     */
    private static void setAvatarData(AvatarItem avatarItem, String type, String data, String path) {
        if (StringUtils.isSame("heartrate", type)) {
            avatarItem.setHeartrate(data);
            avatarItem.setHeartratePath(path);
        } else if (StringUtils.isSame("watts", type)) {
            avatarItem.setWatts(data);
            avatarItem.setWattsPath(path);
        } else if (StringUtils.isSame("velocity_smooth", type)) {
            avatarItem.setVelocitySmooth(data);
            avatarItem.setVelocitySmoothPath(path);
        } else if (StringUtils.isSame("altitude", type)) {
            avatarItem.setAltitude(data);
            avatarItem.setAltitudePath(path);
        } else if (StringUtils.isSame("grade_smooth", type)) {
            avatarItem.setGradeSmooth(data);
            avatarItem.setGradeSmoothPath(path);
        } else if (StringUtils.isSame("cadence", type)) {
            avatarItem.setCadence(data);
            avatarItem.setCadencePath(path);
        } else if (StringUtils.isSame("latlng", type)) {
            avatarItem.setLatlng(data);
            avatarItem.setLatlngPath(path);
        } else if (StringUtils.isSame("time", type)) {
            avatarItem.setTime(data);
            avatarItem.setTimePath(path);
        }
    }

    /**
     * Restores the data fields from cached files named by the item's stored relative paths, each
     * prefixed with VIDEO_CACHE_PATH just as the stream writers saved them. A field whose file
     * does not exist keeps its current value, and the order of the reads does not matter.
     */
    public static void setAvatarItem(AvatarItem avatarItem) {

        if (FileUtils.fileIsExists(FileUtils.VIDEO_CACHE_PATH + avatarItem.getAltitudePath()))
            avatarItem.setAltitude(FileUtils.readFile(FileUtils.VIDEO_CACHE_PATH + avatarItem.getAltitudePath()));
        if (FileUtils.fileIsExists(FileUtils.VIDEO_CACHE_PATH + avatarItem.getCadencePath()))
            avatarItem.setCadence(FileUtils.readFile(FileUtils.VIDEO_CACHE_PATH + avatarItem.getCadencePath()));
        if (FileUtils.fileIsExists(FileUtils.VIDEO_CACHE_PATH + avatarItem.getGradeSmoothPath()))
            avatarItem.setGradeSmooth(FileUtils.readFile(FileUtils.VIDEO_CACHE_PATH + avatarItem.getGradeSmoothPath()));
        if (FileUtils.fileIsExists(FileUtils.VIDEO_CACHE_PATH + avatarItem.getHeartratePath()))
            avatarItem.setHeartrate(FileUtils.readFile(FileUtils.VIDEO_CACHE_PATH + avatarItem.getHeartratePath()));
        if (FileUtils.fileIsExists(FileUtils.VIDEO_CACHE_PATH + avatarItem.getWattsPath()))
            avatarItem.setWatts(FileUtils.readFile(FileUtils.VIDEO_CACHE_PATH + avatarItem.getWattsPath()));
        if (FileUtils.fileIsExists(FileUtils.VIDEO_CACHE_PATH + avatarItem.getVelocitySmoothPath()))
            avatarItem.setVelocitySmooth(FileUtils.readFile(FileUtils.VIDEO_CACHE_PATH + avatarItem.getVelocitySmoothPath()));
        if (FileUtils.fileIsExists(FileUtils.VIDEO_CACHE_PATH + avatarItem.getTimePath()))
            avatarItem.setTime(FileUtils.readFile(FileUtils.VIDEO_CACHE_PATH + avatarItem.getTimePath()));
        if (FileUtils.fileIsExists(FileUtils.VIDEO_CACHE_PATH + avatarItem.getLatlngPath()))
            avatarItem.setLatlng(FileUtils.readFile(FileUtils.VIDEO_CACHE_PATH + avatarItem.getLatlngPath()));
    }
}
