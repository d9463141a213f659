/*
 * Drives a camera over a JSON command socket held by a CameraConnection, plus a config file
 * fetched over HTTP, and reports each API outcome as a HashMap whose "error" entry carries 0 or an
 * error code. Each command is written with the session token and paired with the next reply by
 * sendCommand. readResponse cuts replies and notifications out of a shared text buffer and hands
 * notifications to the RemoteCamera callback. loadConfig fills a cache of current values, option
 * lists and permissions, plus two maps that turn the app's keys and values back into the camera's
 * own text; getSetting, setSetting and getOptions load it on first use, and resetCache drops it.
 * connect must succeed first: it fetches the token, clears the disconnected flag, aligns streaming
 * with the live flag and starts the poller thread, and disconnect sets the flag again.
 */
package com.zenlavik.camera;

import android.content.Context;

import com.zenlavik.util.FNLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of one camera session. readResponse and sendCommand are synchronized on this
 * instance, so one command's write and the reading of its reply do not interleave with another
 * reader using the same instance.
 */
public class AmbaControl
{
    private static final String TAG = "Amba1Control";
    /**
     * When true, readResponse also logs each raw chunk it reads and each split it makes of the
     * buffer.
     */
    private static final boolean debug = false;

    /**
     * Supplies the IP address for the config and stream URLs, and receives every notification
     * through notifyCallback.
     */
    private RemoteCamera camera;

    /**
     * Starts true. While it is set, sendCommand refuses every call not flagged as front-end with
     * the invalid-token error, and readResponse stops after its next read. connect clears it only
     * once a token is known, and disconnect sets it again.
     */
    boolean disconnected = true;
    /**
     * Set by the first startPolling call, so a later connect does not start a second poller
     * thread.
     */
    boolean pollerStarted = false;
    /**
     * Copied from connect's argument. It decides whether syncStreaming turns RTSP streaming on and
     * whether setSetting and disconnect send their extra stream commands.
     */
    private boolean liveMode;
    /**
     * Text read from the socket but not yet returned. Anything after the first complete object
     * stays here for the next readResponse call; connect empties it.
     */
    private String responseBuffer;

    /**
     * Maps an app key such as "video_quality" back to the camera's own name, "video quality".
     * loadConfig fills it and fromProtocolKey reads it.
     */
    private HashMap nameMap;
    /**
     * Keys have the form "appKey,convertedValue" and map to the option text exactly as the config
     * listed it, so setSetting can send back the camera's own spelling.
     */
    private HashMap optionValueMap;

    /**
     * True once loadConfig has finished. getSetting, setSetting and getOptions run loadConfig
     * first whenever it is false.
     */
    private boolean configLoaded = false;

    /**
     * Either "video" or "photo" once set. It is held only locally and never sent, and is derived
     * from the status value or chosen through setSetting("mode").
     */
    private Object currentMode;
    /**
     * Wi-Fi SSID and password taken from the config's SSID/Password options line; both stay null
     * when that line is absent or malformed.
     */
    private Object wifiSsid;
    private Object wifiPassword;

    /**
     * Option lists per setting, each item already converted by toProtocolValue. A list stays null
     * until loadConfig reaches that setting's section, and getOptions then reports an error.
     */
    private ArrayList modeOptions;
    private ArrayList statusOptions;
    private ArrayList dualStreamsOptions;
    private ArrayList streamingOptions;
    private ArrayList streamTypeOptions;
    private ArrayList captureModeOptions;
    private ArrayList videoResolutionOptions;
    private ArrayList videoQualityOptions;
    private ArrayList videoStampOptions;
    private ArrayList photoResolutionOptions;
    private ArrayList photoQualityOptions;
    private ArrayList photoStampOptions;
    private ArrayList wifiSsidOptions;
    private ArrayList wifiPasswordOptions;

    /**
     * Permission text per setting, copied from each section's permission line with the
     * "permission=" prefix removed and handed out by getOptions.
     */
    private Object modePermission;
    private Object statusPermission;
    private Object dualStreamsPermission;
    private Object streamingPermission;
    private Object streamTypePermission;
    private Object captureModePermission;
    private Object videoResolutionPermission;
    private Object videoQualityPermission;
    private Object videoStampPermission;
    private Object photoResolutionPermission;
    private Object photoQualityPermission;
    private Object photoStampPermission;
    private Object wifiSsidPermission;
    private Object wifiPasswordPermission;

    /**
     * The connection whose input, writer and timeout fields this class reads and writes. The
     * timeout field carries the session token sent with every command.
     */
    private CameraConnection session = CameraConnection.getInstance();

    /**
     * Starts with an empty buffer and empty maps. No connection is made until connect runs.
     */
    protected AmbaControl(Context context, RemoteCamera camera) {
        this.camera = camera;
        responseBuffer = "";
        nameMap = new HashMap();
        optionValueMap = new HashMap();
    }

    /**
     * Turns a setting name as written in the camera's config into the app's key; for example
     * "size" becomes "photo_resolution". Names not listed, such as "streaming", pass through
     * unchanged.
     */
    private Object toProtocolKey(Object key) {
        if (key.equals("app status"))
            return "status";
        else if (key.equals("dual streams"))
            return "dual_streams";
        else if (key.equals("stream type"))
            return "stream_type";
        else if (key.equals("capture mode"))
            return "capture_mode";
        else if (key.equals("video resolution"))
            return "video_resolution";
        else if (key.equals("video quality"))
            return "video_quality";
        else if (key.equals("video stamp"))
            return "video_stamp";
        else if (key.equals("size"))
            return "photo_resolution";
        else if (key.equals("photo quality"))
            return "photo_quality";
        else if (key.equals("photo stamp"))
            return "photo_stamp";
        else
            return key;
    }

    /**
     * Converts a value from the camera's wording into the app's wording for a given app key.
     * loadConfig uses it for current values and options, and getSetting uses it for replies, so
     * both report values in the same form.
     */
    private Object toProtocolValue(Object key, Object value) {
        if (key.equals("status")) {
            // The value is trimmed and lowercased and only "vf" is renamed, so "VF" gives "idle"
            // while "Record" gives "record".
            value = value.toString().trim().toLowerCase();
            if (value.equals("vf"))
                return "idle";
        } else if (key.equals("capture_mode")) {
            // Trimmed and lowercased before matching, so " Precise Quality Cont. " becomes
            // "precise quality cont." and then "continue". Any unlisted mode is returned
            // lowercased.
            value = value.toString().trim().toLowerCase();
            if (value.equals("precise quality"))
                return "normal";
            else if (value.equals("precise quality cont."))
                return "continue";
            else if (value.equals("burst quality cont."))
                return "burst1";
            else if (value.equals("burst mode"))
                return "burst2";
        } else if (key.equals("video_resolution")) {
            // Video resolution keeps its case. Only a four-word value whose first word is exactly
            // "HDR" is rotated, so "HDR A B C" becomes "A B C HDR"; any other value is returned
            // untrimmed as given.
            String[] jarr = value.toString().trim().split(" ");
            if (jarr.length == 4 && jarr[0].equals("HDR"))
                return jarr[1] + " " + jarr[2] + " " + jarr[3] + " " + jarr[0];
            else
                return value;
        } else if (key.equals("video_quality")) {
            value = value.toString().trim().toLowerCase();
            // Lowercasing happens first, so "S.Fine" also becomes "super fine".
            if (value.equals("s.fine"))
                return "super fine";
        } else if (key.equals("photo_resolution")) {
            // Parentheses are removed before splitting, and a three-word value swaps its first two
            // words: "12M (4000x3000 4:3)" becomes "12M 4000x3000 4:3" and then "4000x3000 12M
            // 4:3". Other word counts are returned untrimmed as given.
            String[] jarr = value.toString().trim().replace("(", "").replace(")", "").split(" ");
            if (jarr.length == 3)
                return jarr[1] + " " + jarr[0] + " " + jarr[2];
            else
                return value;
        } else if (key.equals("photo_quality")) {
            value = value.toString().trim().toLowerCase();
            if (value.equals("s.fine"))
                return "super fine";
        } else
            value = value.toString().trim().toLowerCase();

        // Keys with no branch of their own, such as "streaming", end here trimmed and lowercased.
        return value;
    }

    /**
     * Returns the next complete JSON object from the socket as a map. A reply (one with "rval")
     * gets error 0. A notification (msg_id without rval) is dispatched and comes back as an empty
     * map. An object with neither gives -6. With msgId set to "Notification", the method
     * returns null at once when nothing is waiting instead of blocking.
     */
    synchronized HashMap readResponse(Object msgId, boolean isFrontEnd) {
        JSONObject respObj;
        JSONArray respNames;
        String tempResponse;
        try {
            // In the "Notification" mode nothing is read when there is no input stream or no byte
            // is waiting and the buffer does not already end in a closing brace, so a polling
            // caller never blocks in read.
            if (msgId != null && msgId.equals("Notification")) {
                if ((session.input == null || session.input.available() == 0) && !responseBuffer.endsWith("}"))
                    return null;
            }

            // Up to 4096 bytes are read per pass. open and close hold the brace counts from the
            // last scan and start at 0, so the first pass skips reading only when the buffer is
            // non-empty and already ends with "}".
            byte[] readBuffer = new byte[4096];
            int bytesRead;
            String response = "";
            int open = 0;
            int close = 0;
            do {
                // Reading happens when the buffer is empty, lacks a trailing brace, or was
                // unbalanced at the last scan. For example, {"a":{} ends in "}" but counts two
                // opens and one close, so more data is read.
                if (responseBuffer.equals("") || !responseBuffer.endsWith("}") || open != close) {
                    bytesRead = session.input.read(readBuffer, 0, 4096);
                    // This check comes after the blocking read, so a disconnect made while this
                    // call waited still ends it with the invalid-token error, and the bytes just
                    // read are not buffered.
                    if (!isFrontEnd && disconnected)
                        return toErrorResult(RemoteCamera.ERROR_INVALID_TOKEN, false);
                    else if (bytesRead == -1) {
                        // A read of -1 means the peer closed the stream; it is reported as a
                        // command timeout.
                        FNLog.i(TAG, "the end of the stream has been reached.");
                        return toErrorResult(RemoteCamera.ERROR_COMMAND_TIMEOUT, false);
                    }
                    else if (debug) {
                        // NUL characters are stripped before the text joins the buffer; the bytes
                        // are decoded with the platform default charset.
                        String newTempResp = new String(readBuffer, 0, bytesRead).replace("\0", "");
                        responseBuffer += newTempResp;
                        FNLog.i(TAG, "tempResponse" + newTempResp);
                    } else
                        responseBuffer += new String(readBuffer, 0, bytesRead).replace("\0", "");
                }

                // Split the first complete JSON object off the buffered data
                if (responseBuffer.trim().endsWith("}")) {
                    // Braces are counted from the buffer's start, and the first position where the
                    // counts are equal and non-zero ends the first object. For
                    // {"rval":0}{"msg_id":1} the counts meet at index 9, so the first ten
                    // characters become the response and the rest stays buffered.
                    char[] ca = responseBuffer.toCharArray();
                    open = 0;
                    close = 0;
                    for (int i=0; i<ca.length; i++) {
                        if (ca[i] == '{')
                            open++;
                        else if (ca[i] == '}')
                            close++;
                        if (open > 0 && open == close) {
                            tempResponse = responseBuffer;
                            response = tempResponse.substring(0, i+1);
                            tempResponse = responseBuffer;
                            responseBuffer = tempResponse.substring(i+1, tempResponse.length());
                            if (AmbaControl.debug)
                                FNLog.i(TAG, "response: " + response + " ,tempResponse: " + responseBuffer);
                            // Leaving the scan with a non-empty response also ends the outer loop;
                            // if no balanced point was found, response stays empty and the loop
                            // reads again.
                            break;
                        }
                    }
                }
            } while (response.equals(""));

            FNLog.i(TAG, "getResponse: " + response);
            respObj = new JSONObject(response);
            respNames = respObj.names();
            // Every top-level name is copied with its org.json value, so numbers arrive as boxed
            // numbers and nested arrays as JSONArray. Callers test them with equals(0) against
            // these objects.
            HashMap result = new HashMap();
            for (int i=0; i<respNames.length(); i++) {
                String name = respNames.getString(i);
                result.put(name, respObj.get(name));
            }

            // isNull is true both for a missing name and for a JSON null. A message with msg_id
            // but no rval goes to dispatchNotification, and the caller gets an empty map, which
            // sendCommand takes as a sign to keep reading.
            if (respObj.isNull("rval") && !respObj.isNull("msg_id")) {
                dispatchNotification(result, response);
                return new HashMap();
            } else if (!respObj.isNull("rval")) {
                // An error of 0 means only that a reply arrived; the camera's own status stays in
                // "rval" for the caller to translate.
                result.put("error", 0);
                return result;
            } else
                return toErrorResult(RemoteCamera.ERROR_RECEIVED_COMMAND_ERROR, false);
        } catch (JSONException e) {
            // Text that balanced its braces but is not valid JSON has already left the buffer and
            // ends as a received-command error.
            e.printStackTrace();
            return toErrorResult(RemoteCamera.ERROR_RECEIVED_COMMAND_ERROR, false);
        } catch (IOException e) {
            // Any I/O failure while reading, including one from available(), is reported as a
            // command timeout.
            e.printStackTrace();
            return toErrorResult(RemoteCamera.ERROR_COMMAND_TIMEOUT, false);
        }
    }

    /**
     * Writes one command and returns the first reply that is not a notification. Front-end calls
     * skip the disconnected check so that connect and disconnect can talk while the flag is set,
     * but a missing writer fails every call.
     */
    private synchronized HashMap sendCommand(String command, boolean isFrontEnd) {
        if ((!isFrontEnd && disconnected) || session.writer == null)
            return toErrorResult(RemoteCamera.ERROR_INVALID_TOKEN, false);
        try {
            // Keep the Wi-Fi password out of the log
            if (command.contains("\"dxg set PassWord\""))
                FNLog.i(TAG, "sendCommand: dxg set PassWord");
            else
                FNLog.i(TAG, "sendCommand:" + command);
            // flush sends the command out before the method blocks waiting for its reply.
            session.writer.write(command);
            session.writer.flush();

            // With a null msgId, readResponse blocks for data and returns an empty map for each
            // notification it dispatches, so the loop reads on until a real reply arrives. Error
            // maps are not empty, so failures also end the loop.
            HashMap result;
            do
                result = readResponse(null, isFrontEnd);
            while (result == null || result.size() == 0);

            return result;
        } catch (IOException e) {
            // A failed write or flush is reported as an invalid token rather than a timeout.
            e.printStackTrace();
            return toErrorResult(RemoteCamera.ERROR_INVALID_TOKEN, false);
        }
    }

    /**
     * Builds the map passed to camera.notifyCallback. The twelve msg_id values listed map in order
     * to ids 1 to 12 and carry only "id"; any other msg_id, or none at all, sends id 0 with the
     * raw JSON text in "param".
     */
    private void dispatchNotification(HashMap result, String message) {
        HashMap notify = new HashMap();

        int id = 0;
        Object msgId = result.get("msg_id");
        if (msgId != null) {
            // equals compares against boxed Integer constants, so a msg_id parsed as another
            // number type, such as Long, falls through to the id-0 branch.
            if (msgId.equals(0x01000001))
                notify.put("id", id = 1);
            else if (msgId.equals(0x01000002))
                notify.put("id", id = 2);
            else if (msgId.equals(0x01000003))
                notify.put("id", id = 3);
            else if (msgId.equals(0x01000004))
                notify.put("id", id = 4);
            else if (msgId.equals(0x01000005))
                notify.put("id", id = 5);
            else if (msgId.equals(0x01000006))
                notify.put("id", id = 6);
            else if (msgId.equals(0x01000007))
                notify.put("id", id = 7);
            else if (msgId.equals(0x01000008))
                notify.put("id", id = 8);
            else if (msgId.equals(0x01000009))
                notify.put("id", id = 9);
            else if (msgId.equals(0x0100000a))
                notify.put("id", id = 10);
            else if (msgId.equals(0x04000001))
                notify.put("id", id = 11);
            else if (msgId.equals(0x04000002))
                notify.put("id", id = 12);
            else {
                notify.put("id", 0);
                notify.put("param", message);
                camera.notifyCallback(notify);
                return;
            }
        } else {
            notify.put("id", 0);
            notify.put("param", message);
        }

        camera.notifyCallback(notify);
    }

    /**
     * Reverse of toProtocolKey, using names recorded by loadConfig: after a config with "#video
     * quality=" it turns "video_quality" into "video quality". Keys not in the map, including
     * every key before a config load, pass through unchanged.
     */
    private Object fromProtocolKey(Object key) {
        Object result = nameMap.get(key);
        if (result != null)
            return result;
        else
            return key;
    }

    /**
     * Looks up "key,value" in optionValueMap; for example "video_quality,super fine" yields
     * "S.Fine" when the config listed that option. Values not found are sent as given.
     */
    private Object fromProtocolValue(Object key, Object value) {
        Object result = optionValueMap.get(key + "," + value);
        if (result != null)
            return result;
        else
            return value;
    }

    // Escapes backslashes and double quotes so the text can sit inside a JSON string
    private static String escapeJson(String s) {
        // Backslashes are doubled before quotes are escaped; in the other order, the backslash
        // added for each quote would be doubled too. Example: a"b\c becomes a\"b\\c.
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    // With translate set, the camera's rval is mapped to the app's error code
    private HashMap toErrorResult(Object error, boolean translate) {
        // Each call returns a new map holding only "error". Without translation the value is
        // stored as given, which is how 0 and the RemoteCamera constants reach callers.
        HashMap result = new HashMap();
        if (translate) {
            // Only an Integer is translated; null or any other type, such as a Long rval, becomes
            // -6.
            if (error == null || !error.getClass().getName().equals("java.lang.Integer"))
                error = -6;
            else {
                // Each listed camera rval maps to one app code, and several may share a code: -7,
                // -9, -13, -14, -15, -24 and -25 all give -5, while -4 gives -3. An unlisted
                // value, such as -99 or any positive number, gives -1, and 0 stays 0.
                switch((Integer)error) {
                    case 0:
                        error = 0;
                        break;
                    case -3:
                        error = -7;
                        break;
                    case -4:
                        error = -3;
                        break;
                    case -5:
                        error = -8;
                        break;
                    case -7:
                    case -9:
                    case -13:
                    case -14:
                    case -15:
                    case -24:
                    case -25:
                        error = -5;
                        break;
                    case -8:
                        error = -4;
                        break;
                    case -12:
                        error = -18;
                        break;
                    case -16:
                        error = -17;
                        break;
                    case -17:
                    case -19:
                        error = -9;
                        break;
                    case -18:
                        error = -10;
                        break;
                    case -20:
                        error = -25;
                        break;
                    case -21:
                    case -22:
                        error = -13;
                        break;
                    case -23:
                        error = -2;
                        break;
                    case -26:
                        error = -12;
                        break;
                    case -27:
                        error = -19;
                        break;
                    case -28:
                        error = -21;
                        break;
                    case -29:
                        error = -22;
                        break;
                    case -30:
                        error = -15;
                        break;
                    default:
                        error = -1;
                        break;
                }
            }
        }

        result.put("error", error);
        return result;
    }

    /**
     * Reloads the config, then matches the camera's stream to liveMode. It returns the loadConfig
     * map when every step succeeds, or the first failing stopRecording or getStreamInfo map. When
     * loadConfig fails, or the config had no status, that loadConfig map is returned with nothing
     * changed.
     */
    private HashMap syncStreaming() {
        resetCache();
        HashMap result = loadConfig();
        HashMap rh;
        if (result.get("error").equals(0)) {
            String status = (String)result.get("status");
            String currentStreaming = (String)result.get("streaming");
            String currentStreamType = (String)result.get("stream_type");
            if (status != null) {
                // In live mode nothing changes while status is "record" or "capture". Otherwise
                // the stream type becomes "rtsp" and streaming becomes "on", each only if it
                // currently differs, and stopRecording runs once before the first change;
                // connecting records that it has already run.
                if (liveMode) {
                    if (!status.equals("record") && !status.equals("capture")) {
                        boolean connecting = false;
                        if (currentStreamType != null && !currentStreamType.equals("rtsp")){
                            rh = stopRecording();
                            if (!rh.get("error").equals(0))
                                return rh;
                            connecting = true;
                            // checkState is false so setSetting does not run its own stop and
                            // stream restart; the reply to each change is not used, and
                            // getStreamInfo below decides the outcome.
                            setSetting("stream_type", "rtsp", false);
                        }
                        if (currentStreaming != null && !currentStreaming.equals("on")) {
                            if (!connecting) {
                                rh = stopRecording();
                                if (!rh.get("error").equals(0))
                                    return rh;
                            }
                            setSetting("streaming", "on", false);
                        }
                        // In live mode with status neither "record" nor "capture", getStreamInfo
                        // is sent even when neither setting needed changing.
                        rh = getStreamInfo();
                        if (!rh.get("error").equals(0))
                            return rh;
                    }
                } else {
                    // Outside live mode stopRecording runs first whatever the status. The stream
                    // type is then set to "none", unless status is "record" or "capture" or the
                    // type is already "none" or unknown.
                    rh = stopRecording();
                    if (!rh.get("error").equals(0))
                        return rh;
                    if (!status.equals("record") && !status.equals("capture"))
                        if (currentStreamType != null && !currentStreamType.equals("none"))
                            setSetting("stream_type", "none", false);
                }
            }
        }

        return result;
    }

    /**
     * Clears values, option lists and both reverse maps and marks the config as not loaded, so the
     * next getSetting, setSetting or getOptions reloads it. Permission fields keep their old text
     * until a reload overwrites them.
     */
    private void resetCache() {
        configLoaded = false;
        nameMap.clear();
        optionValueMap.clear();
        currentMode = null;
        wifiSsid = null;
        wifiPassword = null;
        modeOptions = null;
        statusOptions = null;
        dualStreamsOptions = null;
        streamingOptions = null;
        streamTypeOptions = null;
        videoResolutionOptions = null;
        videoQualityOptions = null;
        videoStampOptions = null;
        photoResolutionOptions = null;
        photoQualityOptions = null;
        photoStampOptions = null;
        captureModeOptions = null;
        wifiSsidOptions = null;
        wifiPasswordOptions = null;
    }

    /**
     * Opens an HTTP GET of /pref/config on port 80 at the camera's address and returns the body
     * stream, or null when the URL cannot be built or the request fails. loadConfig closes the
     * stream it gets.
     */
    private InputStream openConfigStream() {
        String urlBase = "http://" + camera.ipAddress + ":80/pref/config";
        InputStream result = null;
        try {
            final URL url = new URL(urlBase);
            final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            result = urlConnection.getInputStream();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Starts the poller thread with this instance. Once pollerStarted is true, later calls do
     * nothing.
     */
    private void startPolling() {
        if (!pollerStarted) {
            pollerStarted = true;
            new Thread(new ApiNotificationPoller(this)).start();
        }
    }

    /************************************** API **************************************/

    protected HashMap getStreamUrl() {
        if (disconnected || camera.ipAddress == null)
            return toErrorResult(RemoteCamera.ERROR_INVALID_TOKEN, false);

        HashMap result = toErrorResult(0, false);
        String streamURL = "rtsp://" + camera.ipAddress + "/live";
        result.put("param", streamURL);

        return result;
    }

    /**
     * Reads one setting by app key. The config is loaded first if needed, and a load failure is
     * returned as is.
     */
    protected HashMap getSetting(String type) {
        if (!configLoaded) {
            HashMap result = loadConfig();
            if (!result.get("error").equals(0))
                return result;
        }

        HashMap result;
        String command;
        // Mode is never asked of the camera. It is derived from the status setting: "record" gives
        // video and "capture" gives photo, while any other status keeps the last currentMode,
        // which loadConfig sets when it reads the status section.
        if (type.equals("mode")) {
            result = getSetting("status");
            if (!result.get("error").equals(0))
                return result;

            Object param = result.get("param");
            if (param != null) {
                if (param.equals("record"))
                    currentMode = "video";
                else if (param.equals("capture"))
                    currentMode = "photo";
                result = toErrorResult(0, false);
                result.put("type", type);
                result.put("param", currentMode);
                return result;
            } else
                return toErrorResult(RemoteCamera.ERROR_RECEIVED_COMMAND_ERROR, false);
        } else if (type.equals("wifi_ssid")) {
            // Wi-Fi values come only from the cached config. If the config had no usable
            // SSID/Password line, the call fails with the send-command error.
            if (wifiSsid != null) {
                result = toErrorResult(0, false);
                result.put("type", type);
                result.put("param", wifiSsid);
                return result;
            } else
                return toErrorResult(RemoteCamera.ERROR_SEND_COMMAND_ERROR, false);
        } else if (type.equals("wifi_password")) {
            if (wifiPassword != null) {
                result = toErrorResult(0, false);
                result.put("type", type);
                result.put("param", wifiPassword);
                return result;
            } else
                return toErrorResult(RemoteCamera.ERROR_SEND_COMMAND_ERROR, false);
        } else {
            // Any other key is asked of the camera under its own name from nameMap. A reply with
            // rval 0 has its param converted by toProtocolValue, so a get returns values in the
            // same form getOptions lists; any other rval is translated.
            command = String.format("{ \"token\": %d, \"msg_id\": %d, \"type\": \"%s\" }", session.timeout, 0x07, fromProtocolKey(type));
            result = sendCommand(command, false);

            if (result.get("error").equals(0)) {
                Object rval = result.get("rval");
                if (rval != null && rval.equals(0)) {
                    Object param = result.get("param");
                    result = toErrorResult(0, false);
                    result.put("type", type);
                    result.put("param", toProtocolValue(type, param));
                    return result;
                } else
                    return toErrorResult(rval, true);
            } else
                return result;
        }
    }

    protected HashMap setSetting(String type, String value) {
        // The two-argument form always uses checkState true, so each plain change stops the stream
        // first and, in live mode, sends the stream command afterwards.
        return setSetting(type, value, true);
    }

    // checkState stops the stream before the change and, in live mode, restarts it afterwards
    protected HashMap setSetting(String type, String value, boolean checkState) {
        // The config is loaded first if needed, so the reverse maps hold the camera's names and
        // option text before anything is sent.
        if (!configLoaded) {
            HashMap result = loadConfig();
            if (!result.get("error").equals(0))
                return result;
        }

        HashMap result;
        HashMap rh;
        String command;

        // Mode changes only locally, after a status check: switching to video is refused with
        // system busy while status is "capture", and switching to photo while status is "record".
        // Nothing is sent to the camera, and any other value fails.
        if (type.equals("mode")) {
            rh = getSetting("status");
            if (rh.get("error").equals(0)) {
                result = toErrorResult(0, false);
                result.put("type", type);

                if (value.equals("video")) {
                    if (!rh.get("param").equals("capture")) {
                        currentMode = value;
                        return result;
                    } else
                        return toErrorResult(RemoteCamera.ERROR_SYSTEM_BUSY, false);
                } else if (value.equals("photo")) {
                    if (!rh.get("param").equals("record")) {
                        currentMode = value;
                        return result;
                    } else
                        return toErrorResult(RemoteCamera.ERROR_SYSTEM_BUSY, false);
                } else
                    return toErrorResult(RemoteCamera.ERROR_SEND_COMMAND_ERROR, false);
            } else
                return rh;
        } else if (type.equals("wifi_ssid")) {
            if (checkState) {
                result = stopRecording();
                if (!result.get("error").equals(0))
                    return result;
            }

            // The SSID is sent as an escaped JSON string, and param_size carries value.length() of
            // the unescaped text.
            command = String.format("{ \"token\": %d, \"msg_id\": %d, \"type\": \"dxg set SSID\", \"param\": \"%s\", \"param_size\": %d }", session.timeout, 0x80010, escapeJson(value), value.length());
            result = sendCommand(command, false);

            // With checkState set in live mode, the stream command is sent after the change, and
            // any error from it replaces the change's own reply.
            if (checkState && liveMode) {
                rh = getStreamInfo();
                if (!rh.get("error").equals(0))
                    return rh;
            }
        } else if (type.equals("wifi_password")) {
            if (checkState) {
                result = stopRecording();
                if (!result.get("error").equals(0))
                    return result;
            }

            // The type text "dxg set PassWord" is also what sendCommand matches to keep the
            // password out of the log, so both places must change together.
            command = String.format("{ \"token\": %d, \"msg_id\": %d, \"type\": \"dxg set PassWord\", \"param\": \"%s\", \"param_size\": %d }", session.timeout, 0x80011, escapeJson(value), value.length());
            result = sendCommand(command, false);

            if (checkState && liveMode) {
                rh = getStreamInfo();
                if (!rh.get("error").equals(0))
                    return rh;
            }
        } else {
            if (checkState) {
                result = stopRecording();
                if (!result.get("error").equals(0))
                    return result;
            }

            // The app value is turned back into the camera's option text, so "super fine" for
            // video_quality becomes "S.Fine" when the config listed it; the key becomes the
            // camera's name in the same way. Values the config did not list go out unchanged.
            value = (String) fromProtocolValue(type, value);
            command = String.format("{ \"token\": %d, \"msg_id\": %d, \"type\": \"%s\", \"param\": \"%s\", \"param_size\": %d }", session.timeout, 0x06, fromProtocolKey(type), escapeJson(value), value.length());
            result = sendCommand(command, false);

            if (checkState && liveMode) {
                rh = getStreamInfo();
                if (!rh.get("error").equals(0))
                    return rh;
            }
        }

        // A change succeeds only with rval 0, giving a map with "error" 0 and "type". Any other
        // rval is translated, and a transport failure passes through as it came.
        if (result.get("error").equals(0)) {
            Object rval = result.get("rval");
            if (rval != null && rval.equals(0)) {
                result = toErrorResult(0, false);
                result.put("type", type);
                return result;
            } else
                return toErrorResult(rval, true);
        } else
            return result;
    }

    /**
     * The token becomes -1 and the cache is emptied before the handshake, so no stale value from
     * an earlier session survives a reconnect.
     */
    protected HashMap connect(boolean live) {
        liveMode = live;
        disconnected = true;
        session.connected = false;
        session.timeout = -1;
        session.responses = null;
        resetCache();

        HashMap data = null;
        HashMap result = null;
        Object param;

        try {
            // Skip notifications
            responseBuffer = "";
            if (session.input != null) {
                // Discarding the available bytes together with the buffered text makes the
                // handshake's reply the first object read afterwards.
                session.input.skip(session.input.available());

                // The handshake goes out front-end with token 0, since disconnected is still true
                // and no token exists yet.
                result = sendCommand("{ \"token\": 0, \"msg_id\": 1, \"param_size\": 0 }", true);
                if (result.get("error").equals(0)) {
                    Object rval = result.get("rval");
                    param = result.get("param");
                    if (rval != null && rval.equals(0) && param != null) {
                        // param is read as a JSON array whose first integer becomes the token kept
                        // in session.timeout. A param that is not such an array throws
                        // JSONException and ends at the not-supported error.
                        JSONArray p = new JSONArray(param.toString());
                        session.timeout = p.getInt(0);
                        // The device details returned are fixed strings, not read from the camera.
                        data = toErrorResult(0, false);
                        data.put("chip", "A5s");
                        data.put("api_ver", "1.0.0");
                        data.put("model", "Ambarella A5s");
                        data.put("brand", "Ambarella");

                        // disconnected is cleared before syncStreaming because its commands are
                        // not front-end and would otherwise fail with an invalid token.
                        disconnected = false;
                        result = syncStreaming();
                        if (result.get("error").equals(0)) {
                            // The poller is started only after the handshake and syncStreaming
                            // have both succeeded.
                            startPolling();
                            return data;
                        } else {
                            disconnect(true); //Disconnect socket if any error happened when calling syncStreaming.
                            return result;
                        }
                    }
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        // Any other outcome, such as no input stream, a failed handshake send, a non-zero rval or
        // an exception, is reported as not supported.
        return toErrorResult(RemoteCamera.ERROR_NOT_SUPPORT, false);
    }

    /**
     * Sends msg_id 0x0c with the session token and returns only the translated rval; any other
     * reply fields are dropped.
     */
    protected HashMap getStreamInfo() {
        HashMap result = sendCommand(String.format("{ \"token\": %d, \"msg_id\": %d, \"param_size\": 0 }", session.timeout, 0x0c), false);

        if (result.get("error").equals(0))
            return toErrorResult(result.get("rval"), true);
        else
            return result;
    }

    /**
     * Lists the cached options of one setting as a single string with ";" after each item, so
     * video and photo give "video;photo;", together with that setting's permission text. Types are
     * app keys such as "photo_resolution".
     */
    protected HashMap getOptions(String type) {
        if (!configLoaded) {
            HashMap result = loadConfig();
            if (!result.get("error").equals(0))
                return result;
        }

        HashMap result;
        String data = "";
        // The mode options are the fixed video and photo entries set by loadConfig, not options
        // read from the camera.
        if (type.equals("mode")) {
            if (modeOptions != null) {
                for (Object item : modeOptions)
                    data += item + ";";
                result = toErrorResult(0, false);
                result.put("type", type);
                result.put("param", data);
                result.put("permission", modePermission);
                return result;
            }
        } else if (type.equals("status")) {
            // The status list is already converted and lacks any raw "vf" entry, which loadConfig
            // skips.
            if (statusOptions != null) {
                for (Object item : statusOptions)
                    data += item + ";";
                result = toErrorResult(0, false);
                result.put("type", type);
                result.put("param", data);
                result.put("permission", statusPermission);
                return result;
            }
        } else if (type.equals("dual_streams")) {
            if (dualStreamsOptions != null) {
                for (Object item : dualStreamsOptions)
                    data += item + ";";
                result = toErrorResult(0, false);
                result.put("type", type);
                result.put("param", data);
                result.put("permission", dualStreamsPermission);
                return result;
            }
        } else if (type.equals("streaming")) {
            if (streamingOptions != null) {
                for (Object item : streamingOptions)
                    data += item + ";";
                result = toErrorResult(0, false);
                result.put("type", type);
                result.put("param", data);
                result.put("permission", streamingPermission);
                return result;
            }
        } else if (type.equals("stream_type")) {
            if (streamTypeOptions != null) {
                for (Object item : streamTypeOptions)
                    data += item + ";";
                result = toErrorResult(0, false);
                result.put("type", type);
                result.put("param", data);
                result.put("permission", streamTypePermission);
                return result;
            }
        } else if (type.equals("capture_mode")) {
            if (captureModeOptions != null) {
                for (Object item : captureModeOptions)
                    data += item + ";";
                result = toErrorResult(0, false);
                result.put("type", type);
                result.put("param", data);
                result.put("permission", captureModePermission);
                return result;
            }
        } else if (type.equals("video_resolution")) {
            // Items are listed in their converted form, so an HDR resolution shows with "HDR" as
            // its last word.
            if (videoResolutionOptions != null) {
                for (Object item : videoResolutionOptions)
                    data += item + ";";
                result = toErrorResult(0, false);
                result.put("type", type);
                result.put("param", data);
                result.put("permission", videoResolutionPermission);
                return result;
            }
        } else if (type.equals("video_quality")) {
            if (videoQualityOptions != null) {
                for (Object item : videoQualityOptions)
                    data += item + ";";
                result = toErrorResult(0, false);
                result.put("type", type);
                result.put("param", data);
                result.put("permission", videoQualityPermission);
                return result;
            }
        } else if (type.equals("video_stamp")) {
            if (videoStampOptions != null) {
                for (Object item : videoStampOptions)
                    data += item + ";";
                result = toErrorResult(0, false);
                result.put("type", type);
                result.put("param", data);
                result.put("permission", videoStampPermission);
                return result;
            }
        } else if (type.equals("photo_resolution")) {
            if (photoResolutionOptions != null) {
                for (Object item : photoResolutionOptions)
                    data += item + ";";
                result = toErrorResult(0, false);
                result.put("type", type);
                result.put("param", data);
                result.put("permission", photoResolutionPermission);
                return result;
            }
        } else if (type.equals("photo_quality")) {
            if (photoQualityOptions != null) {
                for (Object item : photoQualityOptions)
                    data += item + ";";
                result = toErrorResult(0, false);
                result.put("type", type);
                result.put("param", data);
                result.put("permission", photoQualityPermission);
                return result;
            }
        } else if (type.equals("photo_stamp")) {
            if (photoStampOptions != null) {
                for (Object item : photoStampOptions)
                    data += item + ";";
                result = toErrorResult(0, false);
                result.put("type", type);
                result.put("param", data);
                result.put("permission", photoStampPermission);
                return result;
            }
        } else if (type.equals("wifi_ssid")) {
            // The Wi-Fi lists hold only the current SSID or password, so param is that single
            // value followed by ";".
            if (wifiSsidOptions != null) {
                for (Object item : wifiSsidOptions)
                    data += item + ";";
                result = toErrorResult(0, false);
                result.put("type", type);
                result.put("param", data);
                result.put("permission", wifiSsidPermission);
                return result;
            }
        } else if (type.equals("wifi_password")) {
            if (wifiPasswordOptions != null) {
                for (Object item : wifiPasswordOptions)
                    data += item + ";";
                result = toErrorResult(0, false);
                result.put("type", type);
                result.put("param", data);
                result.put("permission", wifiPasswordPermission);
                return result;
            }
        }

        return toErrorResult(RemoteCamera.ERROR_SEND_COMMAND_ERROR, false); // Unknown type or no options found in config
    }

    /**
     * The flag and cache are reset before any command is sent, so every later call that is not
     * front-end fails with an invalid token.
     */
    protected HashMap disconnect(boolean isFrontEnd) {
        disconnected = true;
        resetCache();
        HashMap result;

        // Only a front-end disconnect talks to the camera: in live mode msg_id 0x0d goes out
        // first, then 0x02, whose rval is translated. A disconnect that is not front-end changes
        // only local state and returns 0.
        if (isFrontEnd) {
            if (liveMode) {
                result = sendCommand(String.format("{ \"token\": %d, \"msg_id\": %d, \"param_size\": 0 }", session.timeout, 0x0d), true);
                if (!result.get("error").equals(0)) //Return any error from stopping recording.
                    return result;
            }

            result =  sendCommand(String.format("{ \"token\": %d, \"msg_id\": %d, \"param_size\": 0 }", session.timeout, 0x02), true);
            if (result.get("error").equals(0))
                return toErrorResult(result.get("rval"), true);
            else
                return result;
        } else
            return toErrorResult(0, false);
    }

    /**
     * Sends msg_id 0x0d, the same command disconnect sends in live mode, and returns the
     * translated rval. syncStreaming and setSetting run it before they change stream or Wi-Fi
     * settings.
     */
    protected HashMap stopRecording() {
        HashMap result = sendCommand(String.format("{ \"token\": %d, \"msg_id\": %d, \"param_size\": 0 }", session.timeout, 0x0d), false);

        if (result.get("error").equals(0)) {
            return toErrorResult(result.get("rval"), true);
        } else
            return result;
    }

    /**
     * Sends caller-supplied JSON with its token replaced by the session's. The reply is returned
     * untranslated: "error" 0 means only that a reply came, and the camera's status stays in
     * "rval". Text that does not parse as a JSON object gives the send-command error.
     */
    protected HashMap sendRawCommand(String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            jobj.put("token", session.timeout);
            return sendCommand(jobj.toString(), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return toErrorResult(RemoteCamera.ERROR_SEND_COMMAND_ERROR, false);
    }

    /**
     * Sends msg_id 0x03 with the session token and returns the translated rval.
     */
    protected  HashMap startRecord() {
        HashMap result = sendCommand(String.format("{ \"token\": %d, \"msg_id\": %d, \"param_size\": 0 }", session.timeout, 0x03), false);

        if (result.get("error").equals(0))
            return toErrorResult(result.get("rval"), true);
        else
            return result;
    }

    /**
     * Same pattern as startRecord, sending msg_id 0x04.
     */
    protected  HashMap stopRecord() {
        HashMap result = sendCommand(String.format("{ \"token\": %d, \"msg_id\": %d, \"param_size\": 0 }", session.timeout, 0x04), false);

        if (result.get("error").equals(0))
            return toErrorResult(result.get("rval"), true);
        else
            return result;
    }

    /**
     * Same pattern as startRecord, sending msg_id 0x05.
     */
    protected  HashMap takePhoto() {
        HashMap result = sendCommand(String.format("{ \"token\": %d, \"msg_id\": %d, \"param_size\": 0 }", session.timeout, 0x05), false);

        if (result.get("error").equals(0))
            return toErrorResult(result.get("rval"), true);
        else
            return result;
    }

    /**
     * Same pattern as startRecord, sending msg_id 0x0b.
     */
    protected  HashMap format() {
        HashMap result = sendCommand(String.format("{ \"token\": %d, \"msg_id\": %d, \"param_size\": 0 }", session.timeout, 0x0b), false);

        if (result.get("error").equals(0))
            return toErrorResult(result.get("rval"), true);
        else
            return result;
    }

    /**
     * Rebuilds the cache. msg_id 0x08 is sent, and on rval 0 the config file is read over HTTP.
     * The map returned holds "error" 0, each setting's converted current value under its app key,
     * "mode", and the Wi-Fi values when they are found.
     */
    protected HashMap loadConfig() {
        resetCache();
        HashMap result = sendCommand(String.format("{ \"token\": %d, \"msg_id\": %d, \"param_size\": 0 }", session.timeout, 0x08), false);

        if (result.get("error").equals(0)) {
            Object rval = result.get("rval");
            if (rval != null && rval.equals(0)) {
                // A null stream means the HTTP request failed; it is reported as the config file
                // not existing.
                InputStream statusStream = openConfigStream();
                if (statusStream != null) {
                    HashMap statusResult = toErrorResult(0, false);
                    try {
                        BufferedReader br = new BufferedReader(new InputStreamReader(statusStream));
                        String currentLine;
                        String nextLine;
                        String key;
                        String value;
                        String[] options;

                        // The file is read in sections: a "#name=value" line, then an "options="
                        // line, then a "permission=" line. Each branch reads its two following
                        // lines itself, and any line that starts no known section is skipped.
                        while ((currentLine = br.readLine()) != null) {
                            FNLog.i("Config", currentLine);

                            // The status section also sets the mode. For "#app status=VF" the
                            // value becomes "idle", and mode keeps its previous value or defaults
                            // to video.
                            if (currentLine.startsWith("#app status=")) {
                                key = (String) toProtocolKey("app status");
                                value = (String) toProtocolValue(key, currentLine.replace("#app status=", ""));
                                statusResult.put(key, value);
                                nameMap.put(key, "app status");

                                nextLine = br.readLine();
                                FNLog.i("Config", nextLine);
                                // Splitting on ";" drops a trailing empty item, and the loop skips
                                // any other empty item and the raw text "vf". Each kept item is
                                // stored converted, while optionValueMap remembers its raw text
                                // for sending back.
                                options = nextLine.replace("options=", "").split(";");
                                statusOptions = new ArrayList();
                                for (String item: options)
                                    if (!item.equals("") && !item.equals("vf")) {
                                        String convO = (String) toProtocolValue(key, item);
                                        statusOptions.add(convO);
                                        optionValueMap.put(key + "," + convO, item);
                                    }

                                nextLine = br.readLine();
                                FNLog.i("Config", nextLine);
                                statusPermission = nextLine.replace("permission=", "");

                                // Mode follows status: "record" gives video, "capture" gives
                                // photo, and any other status keeps the current mode or, on a
                                // fresh cache, defaults to video.
                                if (value.equals("record"))
                                    currentMode = "video";
                                else if (value.equals("capture"))
                                    currentMode = "photo";
                                else if (currentMode == null)
                                    currentMode = "video";

                                statusResult.put("mode", currentMode);
                                modeOptions = new ArrayList();
                                modeOptions.add("video");
                                modeOptions.add("photo");
                                modePermission = "settable";
                            } else if (currentLine.startsWith("#dual streams=")) {
                                // No key mapping applies to these names beyond the listed ones, so
                                // every section records its key in nameMap for the reverse lookup
                                // used when sending.
                                key = (String) toProtocolKey("dual streams");
                                value = (String) toProtocolValue(key, currentLine.replace("#dual streams=", ""));
                                statusResult.put(key, value);
                                nameMap.put(key, "dual streams");

                                nextLine = br.readLine();
                                FNLog.i("Config", nextLine);
                                options = nextLine.replace("options=", "").split(";");
                                dualStreamsOptions = new ArrayList();
                                for (String item: options)
                                    if (!item.equals("")) {
                                        String convO = (String) toProtocolValue(key, item);
                                        dualStreamsOptions.add(convO);
                                        optionValueMap.put(key + "," + convO, item);
                                    }

                                nextLine = br.readLine();
                                FNLog.i("Config", nextLine);
                                dualStreamsPermission = nextLine.replace("permission=", "");
                            } else if (currentLine.startsWith("#streaming=")) {
                                // "streaming" has no entry in toProtocolKey, so the app key and
                                // the camera name are the same text.
                                key = (String) toProtocolKey("streaming");
                                value = (String) toProtocolValue(key, currentLine.replace("#streaming=", ""));
                                statusResult.put(key, value);
                                nameMap.put(key, "streaming");

                                nextLine = br.readLine();
                                FNLog.i("Config", nextLine);
                                options = nextLine.replace("options=", "").split(";");
                                streamingOptions = new ArrayList();
                                for (String item: options)
                                    if (!item.equals("")) {
                                        String convO = (String) toProtocolValue(key, item);
                                        streamingOptions.add(convO);
                                        optionValueMap.put(key + "," + convO, item);
                                    }

                                nextLine = br.readLine();
                                FNLog.i("Config", nextLine);
                                streamingPermission = nextLine.replace("permission=", "");
                            } else if (currentLine.startsWith("#stream type=")) {
                                key = (String) toProtocolKey("stream type");
                                value = (String) toProtocolValue(key, currentLine.replace("#stream type=", ""));
                                statusResult.put(key, value);
                                nameMap.put(key, "stream type");

                                nextLine = br.readLine();
                                FNLog.i("Config", nextLine);
                                options = nextLine.replace("options=", "").split(";");
                                streamTypeOptions = new ArrayList();
                                for (String item: options)
                                    if (!item.equals("")) {
                                        String convO = (String) toProtocolValue(key, item);
                                        streamTypeOptions.add(convO);
                                        optionValueMap.put(key + "," + convO, item);
                                    }

                                nextLine = br.readLine();
                                FNLog.i("Config", nextLine);
                                streamTypePermission = nextLine.replace("permission=", "");
                            } else if (currentLine.startsWith("#capture mode=")) {
                                key = (String) toProtocolKey("capture mode");
                                value = (String) toProtocolValue(key, currentLine.replace("#capture mode=", ""));
                                statusResult.put(key, value);
                                nameMap.put(key, "capture mode");

                                nextLine = br.readLine();
                                FNLog.i("Config", nextLine);
                                options = nextLine.replace("options=", "").split(";");
                                captureModeOptions = new ArrayList();
                                for (String item: options)
                                    if (!item.equals("")) {
                                        String convO = (String) toProtocolValue(key, item);
                                        captureModeOptions.add(convO);
                                        optionValueMap.put(key + "," + convO, item);
                                    }

                                nextLine = br.readLine();
                                FNLog.i("Config", nextLine);
                                captureModePermission = nextLine.replace("permission=", "");
                            } else if (currentLine.startsWith("#video resolution=")) {
                                key = (String) toProtocolKey("video resolution");
                                value = (String) toProtocolValue(key, currentLine.replace("#video resolution=", ""));
                                statusResult.put(key, value);
                                nameMap.put(key, "video resolution");

                                nextLine = br.readLine();
                                FNLog.i("Config", nextLine);
                                options = nextLine.replace("options=", "").split(";");
                                videoResolutionOptions = new ArrayList();
                                for (String item: options)
                                    if (!item.equals("")) {
                                        String convO = (String) toProtocolValue(key, item);
                                        videoResolutionOptions.add(convO);
                                        optionValueMap.put(key + "," + convO, item);
                                    }

                                nextLine = br.readLine();
                                FNLog.i("Config", nextLine);
                                videoResolutionPermission = nextLine.replace("permission=", "");
                            } else if (currentLine.startsWith("#video quality=")) {
                                // For "#video quality=S.Fine" with "options=S.Fine;Fine;", the
                                // value is "super fine", the list holds "super fine" and "fine",
                                // and optionValueMap maps "video_quality,super fine" to "S.Fine".
                                key = (String) toProtocolKey("video quality");
                                value = (String) toProtocolValue(key, currentLine.replace("#video quality=", ""));
                                statusResult.put(key, value);
                                nameMap.put(key, "video quality");

                                nextLine = br.readLine();
                                FNLog.i("Config", nextLine);
                                options = nextLine.replace("options=", "").split(";");
                                videoQualityOptions = new ArrayList();
                                for (String item: options)
                                    if (!item.equals("")) {
                                        String convO = (String) toProtocolValue(key, item);
                                        videoQualityOptions.add(convO);
                                        optionValueMap.put(key + "," + convO, item);
                                    }

                                nextLine = br.readLine();
                                FNLog.i("Config", nextLine);
                                videoQualityPermission = nextLine.replace("permission=", "");
                            } else if (currentLine.startsWith("#video stamp=")) {
                                key = (String) toProtocolKey("video stamp");
                                value = (String) toProtocolValue(key, currentLine.replace("#video stamp=", ""));
                                statusResult.put(key, value);
                                nameMap.put(key, "video stamp");

                                nextLine = br.readLine();
                                FNLog.i("Config", nextLine);
                                options = nextLine.replace("options=", "").split(";");
                                videoStampOptions = new ArrayList();
                                for (String item: options)
                                    if (!item.equals("")) {
                                        String convO = (String) toProtocolValue(key, item);
                                        videoStampOptions.add(convO);
                                        optionValueMap.put(key + "," + convO, item);
                                    }

                                nextLine = br.readLine();
                                FNLog.i("Config", nextLine);
                                videoStampPermission = nextLine.replace("permission=", "");
                            } else if (currentLine.startsWith("#size=")) {
                                // The camera calls this setting "size"; nameMap records it, so a
                                // later photo_resolution get or set is sent as "size".
                                key = (String) toProtocolKey("size");
                                value = (String) toProtocolValue(key, currentLine.replace("#size=", ""));
                                statusResult.put(key, value);
                                nameMap.put(key, "size");

                                nextLine = br.readLine();
                                FNLog.i("Config", nextLine);
                                options = nextLine.replace("options=", "").split(";");
                                photoResolutionOptions = new ArrayList();
                                for (String item: options)
                                    if (!item.equals("")) {
                                        String convO = (String) toProtocolValue(key, item);
                                        photoResolutionOptions.add(convO);
                                        optionValueMap.put(key + "," + convO, item);
                                    }

                                nextLine = br.readLine();
                                FNLog.i("Config", nextLine);
                                photoResolutionPermission = nextLine.replace("permission=", "");
                            } else if (currentLine.startsWith("#photo quality=")) {
                                key = (String) toProtocolKey("photo quality");
                                value = (String) toProtocolValue(key, currentLine.replace("#photo quality=", ""));
                                statusResult.put(key, value);
                                nameMap.put(key, "photo quality");

                                nextLine = br.readLine();
                                FNLog.i("Config", nextLine);
                                options = nextLine.replace("options=", "").split(";");
                                photoQualityOptions = new ArrayList();
                                for (String item: options)
                                    if (!item.equals("")) {
                                        String convO = (String) toProtocolValue(key, item);
                                        photoQualityOptions.add(convO);
                                        optionValueMap.put(key + "," + convO, item);
                                    }

                                nextLine = br.readLine();
                                FNLog.i("Config", nextLine);
                                photoQualityPermission = nextLine.replace("permission=", "");
                            } else if (currentLine.startsWith("#photo stamp=")) {
                                key = (String) toProtocolKey("photo stamp");
                                value = (String) toProtocolValue(key, currentLine.replace("#photo stamp=", ""));
                                statusResult.put(key, value);
                                nameMap.put(key, "photo stamp");

                                nextLine = br.readLine();
                                FNLog.i("Config", nextLine);
                                options = nextLine.replace("options=", "").split(";");
                                photoStampOptions = new ArrayList();
                                for (String item: options)
                                    if (!item.equals("")) {
                                        String convO = (String) toProtocolValue(key, item);
                                        photoStampOptions.add(convO);
                                        optionValueMap.put(key + "," + convO, item);
                                    }

                                nextLine = br.readLine();
                                FNLog.i("Config", nextLine);
                                photoStampPermission = nextLine.replace("permission=", "");
                            } else if (currentLine.startsWith("#SSID/Password=")) {
                                // This line holds the Wi-Fi credentials and is not logged
                                nextLine = br.readLine();
                                // The header line's own value is ignored. The options line must
                                // split into exactly two parts, SSID then password; otherwise the
                                // Wi-Fi values stay null and the permission line is left to the
                                // main loop, which skips it.
                                options = nextLine.replace("options=", "").split(";");
                                if (options.length == 2) {
                                    wifiSsid = options[0];
                                    wifiPassword = options[1];
                                    statusResult.put("wifi_ssid", wifiSsid);
                                    statusResult.put("wifi_password", wifiPassword);
                                    wifiSsidOptions = new ArrayList();
                                    wifiSsidOptions.add(wifiSsid);
                                    wifiPasswordOptions = new ArrayList();
                                    wifiPasswordOptions.add(wifiPassword);

                                    nextLine = br.readLine();
                                    FNLog.i("Config", nextLine);
                                    // A single permission line applies to both the SSID and the
                                    // password.
                                    wifiSsidPermission = nextLine.replace("permission=", "");
                                    wifiPasswordPermission = nextLine.replace("permission=", "");
                                }
                            }
                        }
                        br.close();
                        statusStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A read error anywhere in the file fails the whole load and leaves
                        // configLoaded false, though values parsed before the error stay cached.
                        return toErrorResult(RemoteCamera.ERROR_CONFIG_FILE_NOT_EXIST, false);
                    }
                    // configLoaded is set only after the whole file has been read.
                    configLoaded = true;
                    return statusResult;
                } else
                    return toErrorResult(RemoteCamera.ERROR_CONFIG_FILE_NOT_EXIST, false);
            } else {
                // When the config command returns a non-zero rval, status is asked for directly
                // under the camera name "app status", unless the translated error is a command
                // timeout or an invalid token.
                HashMap rh = toErrorResult(rval, true);
                Object error = rh.get("error");
                if (!error.equals(RemoteCamera.ERROR_COMMAND_TIMEOUT) && !error.equals(RemoteCamera.ERROR_INVALID_TOKEN)) {
                    String command = String.format("{ \"token\": %d, \"msg_id\": %d, \"type\": \"%s\" }", session.timeout, 0x07, "app status");
                    result = sendCommand(command, false);
                    Object param = result.get("param");

                    // A reply with a param builds a minimal cache: status options idle and record
                    // marked read-only, plus the fixed mode options. configLoaded becomes true so
                    // later calls skip loading, and the error in the returned map is overwritten
                    // with 0.
                    if (param != null) {
                        nameMap.put("status", "app status");
                        statusOptions = new ArrayList();
                        statusOptions.add("idle");
                        statusOptions.add("record");
                        statusPermission = "readonly";

                        if (param.equals("record"))
                            currentMode = "video";
                        else if (param.equals("capture"))
                            currentMode = "photo";
                        else if (currentMode == null)
                            currentMode = "video";

                        rh.put("error", 0);
                        rh.put("mode", currentMode);
                        // Status is converted as a config value would be, so "VF" is returned as
                        // "idle".
                        rh.put("status", toProtocolValue("status", param));

                        modeOptions = new ArrayList();
                        modeOptions.add("video");
                        modeOptions.add("photo");
                        modePermission = "settable";
                        configLoaded = true;
                    }
                }

                // Without a status param, the translated error of the config command is returned
                // and configLoaded stays false.
                return rh;
            }
        } else
            return result;
    }
}
