/*
 * Drives a networked camera over a JSON command protocol carried by the shared CameraConnection
 * session. Commands are JSON strings written to session.writer. Replies are read from
 * session.input, cut out of the byte stream by brace counting and matched to the request by
 * msg_id. A reply meant for a different request is parked for later, and camera notifications are
 * turned into event maps for the camera callback. connect must succeed first: it obtains the
 * token, then loadCameraState builds the keyMap and valueMap tables that translate setting names
 * and values between the camera and the application. Download tasks wait in a separate queue
 * guarded by its own lock and run one at a time on worker threads.
 */
package com.zenlavik.camera;

import android.content.Context;

import com.zenlavik.util.FNLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteCameraControl
{
  /**
   * Log tag passed to every FNLog call in this class.
   */
  private static final String TAG = "Amba2Control";
  /**
   * Only read here; when true, readResponse also logs each raw chunk and whatever text is left in
   * the buffer after a message is cut out.
   */
  private static boolean verbose = false;
  /**
   * The download task now running. startNextTask picks a new task only while this is null, and the
   * queue and cancel methods compare its key and flagged fields with the requested name.
   */
  DownloadTask currentTask;
  /**
   * Maps each queue key to its DownloadTask: temporary transfers use the name plus " s", regular
   * transfers use the bare name.
   */
  HashMap taskMap;
  /**
   * Starts true and is cleared only by connect once the token reply arrives; while it is true,
   * non-forced commands and reads return ERROR_INVALID_TOKEN.
   */
  boolean disconnected;
  RemoteCamera camera;
  /**
   * Ordered task keys; the list object also serves as the lock for every change to queue, taskMap
   * and currentTask selection.
   */
  final ArrayList queue;
  /**
   * startNextTask closes this socket and its inputStream and sets both to null once no task is
   * left to run.
   */
  Socket socket;
  InputStream inputStream;
  /**
   * One of "video", "photo", "playback" or null, kept on this side; notifications, status reads
   * and setProperty("mode") update it.
   */
  private String mode;
  /**
   * Set by connect; when true, the stream type is pushed to rtsp and forceNoneMode is sent after
   * setting changes and stopRecord.
   */
  private boolean streaming;
  /**
   * Text already read from the socket but not yet parsed; after one message is cut out, the start
   * of the next one can stay here.
   */
  private String responseBuffer;
  /**
   * Parsed replies whose msg_id did not match the request being read; a later readResponse for
   * that msg_id returns them without reading.
   */
  private ArrayList pendingResponses;
  private DownloadThread worker;
  /**
   * keyMap maps application setting names to camera names; valueMap maps "name,appValue" to the
   * camera's own value, for example "sensor_sensitivity,medium" to the option that translated to
   * medium.
   */
  private HashMap keyMap;
  private HashMap valueMap;
  /**
   * Shared session supplying input, writer, the token (kept in its timeout field) and the device
   * info map (responses).
   */
  private CameraConnection session = CameraConnection.getInstance();
  /**
   * Keeps startPoller from starting more than one poller thread per instance.
   */
  boolean pollerStarted = false;

  /**
   * Leaves the control disconnected with empty tables, so connect must succeed before any
   * non-forced command can go out.
   */
  protected RemoteCameraControl(Context context, RemoteCamera camera)
  {
    this.disconnected = true;
    this.camera = camera;
    this.responseBuffer = "";
    this.pendingResponses = new ArrayList();
    this.keyMap = new HashMap();
    this.valueMap = new HashMap();
    this.queue = new ArrayList();
    this.taskMap = new HashMap();

    this.queue.clear();
    this.taskMap.clear();
  }

  // Maps the camera's setting names to the names used by the application.
  private Object translateKey(Object key)
  {
    // Trimmed and lowercased first, so matching ignores case and spacing; an unknown name comes
    // back lowercased, for example " Video_Quality " becomes "video_quality". Two camera names map
    // to dual_streams, so keyMap keeps whichever of them was stored last.
    String name = key.toString().trim().toLowerCase();
    if (name.equals("app_status"))
      return "status";
    if (name.equals("save_low_resolution_clip") || name.equals("std_def_video"))
      return "dual_streams";
    if (name.equals("stream_out_type"))
      return "stream_type";
    if (name.equals("timelapse_video"))
      return "video_timelapse";
    if (name.equals("microphone"))
      return "video_audio";
    if (name.equals("video_loop_rec"))
      return "video_cyclic";
    if (name.equals("gsensor"))
      return "sensor_sensitivity";
    if (name.equals("photo_size"))
      return "photo_resolution";
    if (name.equals("timelapse_photo"))
      return "photo_timelapse";
    if (name.equals("default_setting"))
      return "camera_reset";
    if (name.equals("video_standard"))
      return "tv_mode";
    return name;
  }

  // Maps the camera's setting values to the values used by the application.
  private Object translateValue(Object key, Object value)
  {
    // key is the application-side name from translateKey. The translated value is also the lookup
    // key for valueMap, so every branch must give the same output for the same input.
    if (key.equals("status"))
    {
      // The camera's "vf" status is reported as "idle"; other statuses come back trimmed and
      // lowercased.
      value = value.toString().trim().toLowerCase();
      if (value.equals("vf"))
        return "idle";
    }
    else if (key.equals("tv_mode"))
    {
      value = value.toString().trim().toUpperCase();
    }
    else if (key.equals("capture_mode"))
    {
      value = value.toString().trim().toLowerCase();
      if (value.equals("precise quality"))
        return "normal";
      if (value.equals("precise quality cont."))
        return "continue";
      if (value.equals("burst quality cont."))
        return "burst1";
      if (value.equals("burst mode"))
        return "burst2";
    }
    else if (key.equals("video_resolution"))
    {
      // A leading "HDR" tag is moved to the end
      String[] parts = value.toString().trim().split(" ");
      // Only an exact four-part value starting with "HDR" is changed, for example "HDR 1920x1080
      // 30P 16:9" becomes "1920x1080 30P 16:9 HDR"; any other value is returned untouched, not
      // even lowercased.
      if (parts.length == 4 && parts[0].equals("HDR"))
        return parts[1] + " " + parts[2] + " " + parts[3] + " " + parts[0];
    }
    else if (key.equals("video_quality"))
    {
      value = value.toString().trim().toLowerCase();
      if (value.equals("s.fine"))
        return "super fine";
    }
    else if (key.equals("video_cyclic"))
    {
      // Spaces are removed and " min" is put back before the unit: "5 MIN" becomes "5 min", then
      // "5min", then "5 min", so both spellings end up the same.
      return value.toString().trim().toLowerCase().replace(" ", "").replace("min", " min");
    }
    else if (key.equals("sensor_sensitivity"))
    {
      value = value.toString().trim().toLowerCase();
      if (value.equals("mid"))
        return "medium";
    }
    else if (key.equals("photo_resolution"))
    {
      // Parentheses are dropped and the first two of exactly three parts swap places: "12M
      // (4000x3000 4:3)" becomes "4000x3000 12M 4:3". Any other shape is returned unchanged.
      String[] parts = value.toString().trim().replace("(", "").replace(")", "").split(" ");
      if (parts.length == 3)
        return parts[1] + " " + parts[0] + " " + parts[2];
    }
    else if (key.equals("photo_quality"))
    {
      value = value.toString().trim().toLowerCase();
      if (value.equals("s.fine"))
        return "super fine";
    }
    else if (key.equals("language"))
    {
      // Four language names get two-letter codes; any other language is returned uppercased.
      value = value.toString().trim().toUpperCase();
      if (value.equals("ENGLISH"))
        return "EN";
      if (value.equals("SIMPLIFIED_CHINESE"))
        return "SC";
      if (value.equals("TRADITIONAL_CHINESE"))
        return "TC";
      if (value.equals("RUSSIAN"))
        return "RU";
    }
    else
    {
      // driverid keeps its exact value, while every key without its own branch is trimmed and
      // lowercased.
      if (key.equals("driverid"))
        return value;
      value = value.toString().trim().toLowerCase();
    }
    return value;
  }

  /**
   * Static route into readResponse for callers that hold only a control instance; the call still
   * takes this instance's monitor, because readResponse is synchronized.
   */
  static HashMap pollResponse(RemoteCameraControl control, Object msgId, boolean force)
  {
    return control.readResponse(msgId, force);
  }

  // Reads until a complete, brace-balanced JSON object is buffered and returns it as a map.
  synchronized HashMap readResponse(Object msgId, boolean force)
  {
    try
    {
      // A "Notification" probe must not block: if there is no input stream, no bytes are waiting
      // and the buffer does not end a message, it returns null at once.
      if (msgId != null && msgId.equals("Notification") && (this.session.input == null || this.session.input.available() == 0) && !this.responseBuffer.endsWith("}"))
        return null;
      // Parked replies are checked before reading. msg_id values parsed from JSON are Integers, so
      // a String msgId such as "Notification" never matches one.
      if (this.pendingResponses.size() != 0)
      {
        for (HashMap pending : (ArrayList<HashMap>) this.pendingResponses)
        {
          if (pending.get("msg_id").equals(msgId))
          {
            this.pendingResponses.remove(pending);
            return pending;
          }
        }
      }
      byte[] buffer = new byte[4096];
      String response = "";
      int opened = 0;
      int closed = 0;
      do
      {
        // Reads more only when the buffer is empty, does not end with a closing brace, or the last
        // scan found the braces unbalanced; otherwise a complete message already buffered is
        // parsed without touching the socket.
        if (this.responseBuffer.equals("") || !this.responseBuffer.endsWith("}") || opened != closed)
        {
          int read = this.session.input.read(buffer, 0, 4096);
          // Checked after the blocking read returns, so a read that was waiting while disconnect
          // ran ends with ERROR_INVALID_TOKEN unless the caller forced it.
          if (!force && this.disconnected)
            return errorResponse(RemoteCamera.ERROR_INVALID_TOKEN, false);
          // End of stream is reported as a command timeout.
          if (read == -1)
          {
            FNLog.i(TAG, "the end of the stream has been reached.");
            return errorResponse(RemoteCamera.ERROR_COMMAND_TIMEOUT, false);
          }
          else if (verbose)
          {
            String chunk = new String(buffer, 0, read).replace("\0", "");
            this.responseBuffer = this.responseBuffer + chunk;
            FNLog.i(TAG, "tempResponse" + chunk);
          }
          else
          {
            // NUL characters are removed from each chunk before it is added to the buffer.
            this.responseBuffer = this.responseBuffer + new String(buffer, 0, read).replace("\0", "");
          }
        }
        // Counts braces from the start of the buffer; the first point where at least one brace has
        // opened and the counts are equal ends a message. For the buffer {"a":{"b":1}}{"c":2} the
        // counts meet at the 13th character, so {"a":{"b":1}} is returned and {"c":2} stays
        // buffered.
        if (this.responseBuffer.trim().endsWith("}"))
        {
          char[] chars = this.responseBuffer.toCharArray();
          opened = 0;
          closed = 0;
          int index = 0;
          while (index < chars.length)
          {
            if (chars[index] == '{')
              opened++;
            else if (chars[index] == '}')
              closed++;
            // While the counts differ, response stays empty and the outer loop reads more data
            // before scanning again.
            if (opened == 0 || opened != closed)
            {
              index++;
              continue;
            }
            index++;
            response = this.responseBuffer.substring(0, index);
            this.responseBuffer = this.responseBuffer.substring(index, this.responseBuffer.length());
            if (verbose)
              FNLog.i(TAG, "response: " + response + " ,tempResponse: " + this.responseBuffer);
            break;
          }
        }
      }
      while (response.equals(""));
      FNLog.i(TAG, "getResponse: " + response);
      // Only top-level fields are copied; nested arrays and objects stay as JSON values, and
      // callers rebuild them from toString.
      JSONObject json = new JSONObject(response);
      JSONArray names = json.names();
      HashMap result = new HashMap();
      for (int i = 0; i < names.length(); i++)
      {
        String name = names.getString(i);
        result.put(name, json.get(name));
      }
      // A message without "rval" is a notification from the camera
      if (json.isNull("rval") && !json.isNull("msg_id"))
      {
        // The empty map tells sendAndWait to keep reading for its own reply.
        handleNotification(result, response);
        return new HashMap();
      }
      if (!json.isNull("rval") && !json.isNull("msg_id"))
      {
        // JSON integers and the msg_id taken from the sent command are both Integers, so equals
        // compares the numbers.
        if (json.get("msg_id").equals(msgId))
        {
          result.put("error", 0);
          return result;
        }
        // A reply to another request is kept until that request reads it
        result.put("error", 0);
        this.pendingResponses.add(result);
        return null;
      }
      // A message with no msg_id, or with msg_id but neither rval nor a notification shape, counts
      // as a received command error.
      return errorResponse(RemoteCamera.ERROR_RECEIVED_COMMAND_ERROR, false);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      return errorResponse(RemoteCamera.ERROR_RECEIVED_COMMAND_ERROR, false);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return errorResponse(RemoteCamera.ERROR_COMMAND_TIMEOUT, false);
    }
  }

  /**
   * One command is in flight at a time: this method and readResponse lock the same instance, and
   * the lock is reentrant. The command must parse as JSON and carry msg_id, otherwise
   * ERROR_SEND_COMMAND_ERROR is returned. The original string is written, not the parsed copy.
   */
  private synchronized HashMap sendAndWait(String command, boolean force, boolean waitForReply)
  {
    // Read as (not forced and disconnected) or no writer, so a missing writer rejects even forced
    // commands.
    if (!force && this.disconnected || this.session.writer == null)
      return errorResponse(RemoteCamera.ERROR_INVALID_TOKEN, false);
    try
    {
      JSONObject json = new JSONObject(command);
      if (!json.isNull("msg_id"))
      {
        Object msgId = json.opt("msg_id");
        FNLog.i(TAG, "sendCommand:" + command);
        this.session.writer.write(command);
        this.session.writer.flush();
        // acknowledgeEvent uses this no-wait path and gets null back.
        if (!waitForReply)
          return null;
        HashMap response;
        // Notifications (empty map) and replies to other requests (null) are skipped until this
        // command's own reply arrives; the loop has no limit of its own and ends only on a
        // matching reply or on an error map from readResponse.
        do
        {
          response = readResponse(msgId, force);
        }
        while (response == null || response.size() == 0);
        return response;
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return errorResponse(RemoteCamera.ERROR_INVALID_TOKEN, false);
    }
    return errorResponse(RemoteCamera.ERROR_SEND_COMMAND_ERROR, false);
  }

  // Converts a camera notification into an event id and passes it to the camera callback.
  private void handleNotification(HashMap message, String rawMessage)
  {
    HashMap event = new HashMap();
    Object msgId = message.get("msg_id");
    Object type = message.get("type");
    Object param = message.get("param");
    // Boxed so equals matches the Integer that JSON parsing yields for msg_id.
    Integer notificationId = 7;
    int id;
    if (msgId.equals(notificationId))
    {
      if (type != null)
      {
        if (param != null)
          event.put("param", param);
        // The type is matched case-insensitively after lowercasing.
        String name = type.toString().toLowerCase();
        if (name.equals("fw_upgrade_complete"))
          id = RemoteCamera.NOTIFICATION_FW_UPGRADE_COMPLETE;
        else if (name.equals("get_file_complete"))
          id = RemoteCamera.NOTIFICATION_GET_FILE_COMPLETE;
        else if (name.equals("put_file_complete"))
          id = RemoteCamera.NOTIFICATION_PUT_FILE_COMPLETE;
        else if (name.equals("disconnect_hdmi"))
          id = RemoteCamera.NOTIFICATION_DISCONNECT_HDMI;
        else if (name.equals("disconnect_shutdown"))
          id = RemoteCamera.NOTIFICATION_DISCONNECT_SHUTDOWN;
        else if (name.equals("starting_video_record"))
        {
          // Two callbacks fire for this type: first CHANGE_VIDEO_MODE, after setting mode to
          // video, then STARTING_VIDEO_RECORD below.
          this.mode = "video";
          HashMap recordingEvent = new HashMap();
          recordingEvent.put("id", RemoteCamera.NOTIFICATION_CHANGE_VIDEO_MODE);
          this.camera.notifyCallback(recordingEvent);
          id = RemoteCamera.NOTIFICATION_STARTING_VIDEO_RECORD;
        }
        else if (name.equals("video_record_complete"))
          id = RemoteCamera.NOTIFICATION_VIDEO_RECORD_COMPLETE;
        else if (name.equals("photo_taken"))
          id = RemoteCamera.NOTIFICATION_PHOTO_TAKEN;
        else if (name.equals("continue_capture_start"))
          id = RemoteCamera.NOTIFICATION_CONTINUE_CAPTURE_START;
        else if (name.equals("continue_capture_stop"))
          id = RemoteCamera.NOTIFICATION_CONTINUE_CAPTURE_STOP;
        else if (name.equals("continue_burst_start"))
          id = RemoteCamera.NOTIFICATION_CONTINUE_BURST_START;
        else if (name.equals("continue_burst_complete"))
          id = RemoteCamera.NOTIFICATION_CONTINUE_BURST_COMPLETE;
        else if (name.equals("low_battery_warning"))
          id = RemoteCamera.NOTIFICATION_LOW_BATTERY_WARNING;
        else if (name.equals("low_storage_warning"))
          id = RemoteCamera.NOTIFICATION_LOW_STORAGE_WARNING;
        else if (name.equals("timelapse_video_status"))
          id = RemoteCamera.NOTIFICATION_TIMELAPSE_VIDEO_STATUS;
        else if (name.equals("timelapse_photo_status"))
          id = RemoteCamera.NOTIFICATION_TIMELAPSE_PHOTO_STATUS;
        else if (name.equals("camera_connect_to_pc"))
          id = RemoteCamera.NOTIFICATION_CAMERA_CONNECT_TO_PC;
        else if (name.equals("log_updated"))
          id = RemoteCamera.NOTIFICATION_LOG_UPDATED;
        else if (name.equals("power_mode_change"))
          id = RemoteCamera.NOTIFICATION_POWER_MODE_CHANGE;
        else if (name.equals("vf_start"))
          id = RemoteCamera.NOTIFICATION_VF_START;
        else if (name.equals("vf_stop"))
          id = RemoteCamera.NOTIFICATION_VF_STOP;
        else if (name.equals("auto_file_delete"))
          id = RemoteCamera.NOTIFICATION_AUTO_FILE_DELETE;
        else if (name.equals("storage_runout"))
          id = RemoteCamera.NOTIFICATION_STORAGE_RUNOUT;
        else if (name.equals("storage_io_error"))
          id = RemoteCamera.NOTIFICATION_STORAGE_IO_ERROR;
        else if (name.equals("low_speed_card"))
          id = RemoteCamera.NOTIFICATION_LOW_SPEED_CARD;
        else if (name.equals("muxer_index_limit"))
          id = RemoteCamera.NOTIFICATION_REACH_INDEX_LIMIT;
        else if (name.equals("muxer_file_size_limit"))
          id = RemoteCamera.NOTIFICATION_REACH_FILE_LIMIT;
        else if (name.equals("card_removed"))
          id = RemoteCamera.NOTIFICATION_CARD_REMOVED;
        else if (name.equals("cannot_issue_piv"))
          id = RemoteCamera.NOTIFICATION_CANNOT_ISSUE_PIV;
        else
        {
          // An unknown type returns early with the whole raw message as param, replacing any param
          // copied above.
          event.put("id", RemoteCamera.NOTIFICATION_UNDEFINED);
          event.put("param", rawMessage);
          this.camera.notifyCallback(event);
          return;
        }
        event.put("id", id);
      }
      else
      {
        // A msg_id 7 message without a type also passes the raw text on.
        event.put("id", RemoteCamera.NOTIFICATION_UNDEFINED);
        event.put("param", rawMessage);
      }
    }
    else if (msgId.equals(1793))
    {
      event.put("id", RemoteCamera.NOTIFICATION_QUERY_SESSION_HOLDER);
    }
    this.camera.notifyCallback(event);
  }

  private Object lookupKey(Object key)
  {
    // A name never stored by loadCameraState goes to the camera as given.
    Object cameraKey = this.keyMap.get(key);
    if (cameraKey != null)
      return cameraKey;
    return key;
  }

  private Object lookupValue(Object key, Object value)
  {
    // Keys use the "name,value" form written by loadCameraState and getProperty; an unknown pair
    // sends the application value unchanged.
    Object cameraValue = this.valueMap.get(key + "," + value);
    if (cameraValue != null)
      return cameraValue;
    return value;
  }

  // Builds a result map; with translate set, camera result codes are mapped to the library's error codes.
  private HashMap errorResponse(Object code, boolean translate)
  {
    HashMap result = new HashMap();
    if (translate)
    {
      // Compares the exact class name, so a Long or String code takes the -6 branch even if it
      // holds a listed number.
      if (code != null && code.getClass().getName().equals("java.lang.Integer"))
      {
        switch ((Integer) code)
        {
        case -30:
          code = -15;
          break;
        case -29:
          code = -22;
          break;
        case -28:
          code = -21;
          break;
        case -27:
          code = -19;
          break;
        case -26:
          code = -12;
          break;
        case -25:
        case -24:
        case -15:
        case -14:
        case -13:
        case -9:
        case -7:
          code = -5;
          break;
        case -23:
          code = -2;
          break;
        case -22:
        case -21:
          code = -13;
          break;
        case -20:
          code = -25;
          break;
        case -19:
        case -17:
          code = -9;
          break;
        case -18:
          code = -10;
          break;
        case -16:
          code = -17;
          break;
        case -12:
          code = -18;
          break;
        case -8:
          code = -4;
          break;
        case -5:
          code = -8;
          break;
        case -4:
          code = -3;
          break;
        case -3:
          code = -7;
          break;
        case 0:
          code = 0;
          break;
        default:
          code = -1;
          break;
        }
      }
      else
      {
        code = -6;
      }
    }
    result.put("error", code);
    return result;
  }

  private synchronized HashMap sendCommand(String command, boolean force)
  {
    // Always waits for the reply; only acknowledgeEvent skips waiting.
    return sendAndWait(command, force, true);
  }

  // Reads all settings with their options and brings the stream into the wanted state.
  private HashMap loadCameraState()
  {
    resetState();
    // The reply's param is JSON array text whose entries are one-key objects such as a setting
    // name and its current value.
    HashMap response = sendCommand(String.format("{ \"token\": %d, \"msg_id\": 3 }", this.session.timeout), false);
    if (response.get("error").equals(0))
    {
      Object rval = response.get("rval");
      if (rval != null && rval.equals(0))
      {
        Object param = response.get("param");
        if (param != null)
        {
          try
          {
            JSONArray settings = new JSONArray(param.toString());
            Object status = null;
            Object streamType = null;
            for (int i = 0; i < settings.length(); i++)
            {
              JSONObject setting = settings.optJSONObject(i);
              if (setting == null)
                continue;
              // Only the first key of each object is used.
              Object rawKey = setting.names().get(0);
              Object key = translateKey(rawKey);
              if (key.equals("status"))
              {
                status = setting.get((String) rawKey);
                // mode becomes photo only when the raw status equals "capture"; every other status
                // sets video.
                if (!status.equals("record") && status.equals("capture"))
                  this.mode = "photo";
                else
                  this.mode = "video";
              }
              else if (key.equals("stream_type"))
              {
                streamType = setting.get((String) rawKey);
              }
              // driverid goes into keyMap with no options query and no value translations.
              if (key.equals("driverid"))
              {
                this.keyMap.put(key, rawKey);
                continue;
              }
              HashMap info = sendCommand(String.format("{ \"token\": %d, \"msg_id\": 9, \"param\": \"%s\" }", this.session.timeout, rawKey), false);
              Object options = info.get("options");
              Object permission = info.get("permission");
              // A setting whose reply lacks options or permission is left out of keyMap, so later
              // lookups send the translated name as-is.
              if (options != null && permission != null)
              {
                try
                {
                  JSONArray optionList = new JSONArray(options.toString());
                  if (optionList.length() <= 0)
                  {
                    // Without options, the status values are listed in the permission field
                    if (key.equals("status") && permission.toString().contains(";"))
                    {
                      String[] values = permission.toString().split(";");
                      if (values.length > 0)
                      {
                        // Each permission entry is stored under its translated form, for example
                        // "vf" under "status,idle".
                        for (String value : values)
                          this.valueMap.put(key + "," + translateValue(key, value), value);
                        this.keyMap.put(key, rawKey);
                      }
                    }
                    // A non-status setting with an empty option list is not added to keyMap.
                    continue;
                  }
                  for (int j = 0; j < optionList.length(); j++)
                  {
                    Object option = optionList.get(j);
                    // Each option is stored under its translated form, so setProperty can send the
                    // camera's own spelling back.
                    this.valueMap.put(key + "," + translateValue(key, option), option);
                  }
                  this.keyMap.put(key, rawKey);
                }
                catch (Exception e)
                {
                  e.printStackTrace();
                }
              }
            }
            // Compares raw camera values; with no status entry, no stream or recording change is
            // made.
            if (status != null)
            {
              boolean idle = status.equals("idle");
              if (this.streaming)
              {
                // Streaming needs the stream type set to RTSP
                if (!status.equals("record") && !status.equals("capture"))
                {
                  if (streamType != null && !streamType.equals("rtsp") && this.keyMap.containsKey("stream_type"))
                  {
                    if (!idle)
                    {
                      HashMap stopResult = stopRecording();
                      if (!stopResult.get("error").equals(0))
                        return stopResult;
                      // After a successful stop the camera is treated as idle, so forceNoneMode
                      // below also runs.
                      idle = true;
                    }
                    setProperty("stream_type", "rtsp", false);
                  }
                  if (idle)
                  {
                    HashMap resetResult = forceNoneMode();
                    if (!resetResult.get("error").equals(0))
                      return resetResult;
                  }
                }
              }
              else
              {
                // Without streaming, a non-idle camera is stopped, then a settable stream type
                // other than none is set to none unless the status was record or capture.
                if (!idle)
                {
                  HashMap stopResult = stopRecording();
                  if (!stopResult.get("error").equals(0))
                    return stopResult;
                }
                if (!status.equals("record") && !status.equals("capture") && streamType != null && !streamType.equals("none") && this.keyMap.containsKey("stream_type"))
                  setProperty("stream_type", "none", false);
              }
            }
            return errorResponse(0, false);
          }
          catch (JSONException e)
          {
            e.printStackTrace();
          }
        }
        // Reached when param is missing or is not a valid JSON array.
        return errorResponse(RemoteCamera.ERROR_RECEIVED_COMMAND_ERROR, false);
      }
      // A non-zero rval from the settings request is translated through the error table.
      response = errorResponse(rval, true);
    }
    return response;
  }

  /**
   * Leaves currentTask and any running worker as they are; disconnect cancels transfers before
   * calling this.
   */
  private void resetState()
  {
    this.keyMap.clear();
    this.valueMap.clear();
    this.queue.clear();
    this.taskMap.clear();
    this.mode = null;
  }

  // Starts the queued task with the lowest priority value, or closes the data socket when nothing is left.
  final void startNextTask()
  {
    if (this.currentTask == null)
    {
      synchronized (this.queue)
      {
        for (String key : (ArrayList<String>) this.queue)
        {
          DownloadTask task = (DownloadTask) this.taskMap.get(key);
          if (this.currentTask == null || task.priority < this.currentTask.priority)
            this.currentTask = task;
        }
        if (this.currentTask != null)
        {
          // A new DownloadThread is created for each task.
          this.worker = new DownloadThread(this, this.currentTask);
          this.worker.start();
        }
        else if (this.socket != null)
        {
          // Input stream and socket are closed in separate try blocks, so a failure closing one
          // still lets the other close, and both fields end up null.
          try
          {
            this.inputStream.close();
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
          this.inputStream = null;
          try
          {
            this.socket.close();
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
          this.socket = null;
        }
      }
    }
  }

  private void startPoller()
  {
    // pollerStarted is only set here, so later successful connects on this instance do not start
    // another poller.
    if (!this.pollerStarted)
    {
      this.pollerStarted = true;
      new Thread(new SocketNotificationPoller(this)).start();
    }
  }

  protected HashMap getRtspUrl()
  {
    if (!this.disconnected && this.camera.ipAddress != null)
    {
      HashMap result = errorResponse(0, false);
      result.put("param", "rtsp://" + this.camera.ipAddress + "/live");
      return result;
    }
    return errorResponse(RemoteCamera.ERROR_INVALID_TOKEN, false);
  }

  protected HashMap queryProperty(String type)
  {
    // "mode" is answered from the local field after a status read, because the camera has no such
    // setting.
    if (type.equals("mode"))
    {
      HashMap statusResult = queryProperty("status");
      if (statusResult.get("error").equals(0))
      {
        Object status = statusResult.get("param");
        if (status != null)
        {
          // Playback is kept as set, since no status shows it; record means video, capture means
          // photo, and any other status leaves mode unchanged.
          if (!"playback".equals(this.mode))
          {
            if (status.equals("record"))
              this.mode = "video";
            else if (status.equals("capture"))
              this.mode = "photo";
          }
          HashMap result = errorResponse(0, false);
          result.put("type", type);
          result.put("param", this.mode);
          return result;
        }
        return errorResponse(RemoteCamera.ERROR_RECEIVED_COMMAND_ERROR, false);
      }
      return statusResult;
    }
    // zoom_max and zoom_current use msg_id 15 with type "max" or "current"; their values are
    // returned untranslated.
    if (type.equals("zoom_max"))
    {
      HashMap response = sendCommand(String.format("{ \"token\": %d, \"msg_id\": 15, \"type\": \"%s\" }", this.session.timeout, "max"), false);
      if (response.get("error").equals(0))
      {
        Object rval = response.get("rval");
        if (rval != null && rval.equals(0))
        {
          Object value = response.get("param");
          if (value != null)
          {
            HashMap result = errorResponse(0, false);
            result.put("type", type);
            result.put("param", value);
            return result;
          }
          return errorResponse(RemoteCamera.ERROR_RECEIVED_COMMAND_ERROR, false);
        }
        return errorResponse(rval, true);
      }
      return response;
    }
    if (type.equals("zoom_current"))
    {
      HashMap response = sendCommand(String.format("{ \"token\": %d, \"msg_id\": 15, \"type\": \"%s\" }", this.session.timeout, "current"), false);
      if (response.get("error").equals(0))
      {
        Object rval = response.get("rval");
        if (rval != null && rval.equals(0))
        {
          Object value = response.get("param");
          if (value != null)
          {
            HashMap result = errorResponse(0, false);
            result.put("type", type);
            result.put("param", value);
            return result;
          }
          return errorResponse(RemoteCamera.ERROR_RECEIVED_COMMAND_ERROR, false);
        }
        return errorResponse(rval, true);
      }
      return response;
    }
    // Free space comes from getFreeSpace and is multiplied by 1024, so "2048" becomes "2097152".
    if (type.equals("camera_free"))
    {
      HashMap freeResult = getFreeSpace();
      if (freeResult.get("error").equals(0))
      {
        Object free = freeResult.get("param");
        if (free != null)
        {
          HashMap result = errorResponse(0, false);
          result.put("type", type);
          result.put("param", "" + Long.parseLong(free.toString()) * 1024L);
          return result;
        }
        return errorResponse(RemoteCamera.ERROR_RECEIVED_COMMAND_ERROR, false);
      }
      return freeResult;
    }
    // Any other type is read with msg_id 1, sending the camera's name for it and translating the
    // reply value with the application name.
    HashMap response = sendCommand(String.format("{ \"token\": %d, \"msg_id\": 1, \"type\": \"%s\" }", this.session.timeout, lookupKey(type)), false);
    if (response.get("error").equals(0))
    {
      Object rval = response.get("rval");
      if (rval != null && rval.equals(0))
      {
        HashMap result = errorResponse(0, false);
        result.put("type", type);
        result.put("param", translateValue(type, response.get("param")));
        return result;
      }
      return errorResponse(rval, true);
    }
    return response;
  }

  /**
   * offset and size are formatted as integers, and path is placed inside the JSON string as given.
   * On success the reply map is returned without rval and msg_id but with error 0.
   */
  protected HashMap readFileChunk(String path, long offset, long size)
  {
    HashMap response = sendCommand(String.format("{ \"token\": %d, \"msg_id\": 1285, \"param\": \"%s\", \"offset\": %d, \"fetch_size\": %d }", this.session.timeout, path, offset, size), false);
    if (response.get("error").equals(0))
    {
      Object rval = response.get("rval");
      if (rval != null && rval.equals(0))
      {
        response.remove("rval");
        response.remove("msg_id");
        return response;
      }
      response = errorResponse(rval, true);
    }
    return response;
  }

  protected HashMap setProperty(String type, String value)
  {
    // Callers get the full stop-and-restart handling; loadCameraState calls the three-argument
    // form with false because it manages stopping itself.
    return setProperty(type, value, true);
  }

  /**
   * "mode" sends nothing to the camera: video is refused while status is capture, photo while
   * status is record (both with ERROR_SYSTEM_BUSY), playback is always accepted, and any other
   * value is a send error. zoom_max and camera_free are read-only and return a send error.
   */
  protected HashMap setProperty(String type, String value, boolean restartStream)
  {
    if (type.equals("mode"))
    {
      HashMap statusResult = queryProperty("status");
      if (statusResult.get("error").equals(0))
      {
        HashMap result = errorResponse(0, false);
        result.put("type", type);
        if (value.equals("video"))
        {
          if (!statusResult.get("param").equals("capture"))
          {
            this.mode = value;
            return result;
          }
        }
        else
        {
          if (!value.equals("photo"))
          {
            if (value.equals("playback"))
            {
              this.mode = value;
              return result;
            }
            return errorResponse(RemoteCamera.ERROR_SEND_COMMAND_ERROR, false);
          }
          if (!statusResult.get("param").equals("record"))
          {
            this.mode = value;
            return result;
          }
        }
        return errorResponse(RemoteCamera.ERROR_SYSTEM_BUSY, false);
      }
      return statusResult;
    }
    if (!type.equals("zoom_max") && !type.equals("camera_free"))
    {
      HashMap response;
      if (type.equals("zoom_current"))
      {
        // Zoom uses msg_id 14 with type "fast" and the value unchanged.
        response = sendCommand(String.format("{ \"token\": %d, \"msg_id\": 14, \"type\": \"%s\", \"param\": \"%s\" }", this.session.timeout, "fast", value), false);
      }
      else if (!type.equals("camera_reset"))
      {
        if (type.equals("dual_streams"))
        {
          // Dual streams are refused at 120 fps and above
          String resolution = (String) queryProperty("video_resolution").get("param");
          try
          {
            // The frame rate is the second space-separated field with "P" removed: "1920x1080 120P
            // 16:9" gives 120 and is refused, while 60 goes on. If the value can't be read or
            // parsed, the exception is only logged and the change goes ahead.
            if (Integer.parseInt(resolution.split(" ")[1].replace("P", "")) >= 120)
              return errorResponse(RemoteCamera.ERROR_SEND_COMMAND_ERROR, false);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
        // With restartStream, the camera is stopped first and, while streaming, forceNoneMode runs
        // after the change; a failure in either step is returned in place of the set result.
        if (restartStream)
        {
          HashMap stopResult = stopRecording();
          if (!stopResult.get("error").equals(0))
            return stopResult;
        }
        // Both name and value go through the tables from loadCameraState and getProperty, so pairs
        // never seen there are sent unchanged.
        response = sendCommand(String.format("{ \"token\": %d, \"msg_id\": 2, \"type\": \"%s\", \"param\": \"%s\" }", this.session.timeout, lookupKey(type), lookupValue(type, value)), false);
        if (restartStream && this.streaming)
        {
          HashMap resetResult = forceNoneMode();
          if (!resetResult.get("error").equals(0))
            return resetResult;
        }
      }
      else
      {
        if (restartStream)
        {
          HashMap stopResult = stopRecording();
          if (!stopResult.get("error").equals(0))
            return stopResult;
        }
        // camera_reset always sends "on", whatever value was passed.
        response = sendCommand(String.format("{ \"token\": %d, \"msg_id\": 2, \"type\": \"%s\", \"param\": \"%s\" }", this.session.timeout, lookupKey(type), "on"), false);
      }
      if (response.get("error").equals(0))
      {
        Object rval = response.get("rval");
        if (rval != null && rval.equals(0))
        {
          HashMap result = errorResponse(0, false);
          result.put("type", type);
          return result;
        }
        return errorResponse(rval, true);
      }
      return response;
    }
    return errorResponse(RemoteCamera.ERROR_SEND_COMMAND_ERROR, false);
  }

  protected HashMap connect(boolean streaming)
  {
    // Sets the token back to -1, clears the tables, buffered text, parked replies and unread input
    // bytes, so leftovers from an earlier session are never taken as this session's replies.
    this.streaming = streaming;
    this.disconnected = true;
    this.session.timeout = -1;
    this.session.responses = null;
    resetState();
    try
    {
      this.responseBuffer = "";
      this.pendingResponses.clear();
      if (this.session.input != null)
      {
        this.session.input.skip(this.session.input.available());
        // Forced, because disconnected is still true; it uses token 0, and the Integer param of
        // the reply becomes the token for every later command.
        HashMap response = sendCommand("{ \"token\": 0, \"msg_id\": 257 }", true);
        if (response.get("error").equals(0))
        {
          Object rval = response.get("rval");
          Object param = response.get("param");
          if (rval != null && rval.equals(0) && param != null)
          {
            this.disconnected = false;
            this.session.timeout = (Integer) param;
            // The info reply (msg_id 11) without rval and msg_id, marked error 0, becomes
            // session.responses and the map this method returns.
            HashMap info = sendCommand(String.format("{ \"token\": %d, \"msg_id\": 11 }", new Object[] { this.session.timeout }), false);
            Object infoRval = info.get("rval");
            if (infoRval != null && infoRval.equals(0))
            {
              info.remove("rval");
              info.remove("msg_id");
              info.put("error", 0);
              // A reply without chip gets the default value, and only that chip value (compared
              // ignoring case) continues to state loading; any other chip falls through to
              // ERROR_NOT_SUPPORT.
              if (!info.containsKey("chip"))
                info.put("chip", "A7L");
              this.session.responses = info;
              if (info.get("chip").toString().toLowerCase().equals("a7l"))
              {
                // Missing api_ver, model, brand and sec_postfix fields are filled with fixed
                // defaults.
                if (!info.containsKey("api_ver"))
                  info.put("api_ver", "2.0.0");
                if (!info.containsKey("model"))
                  info.put("model", "Ambarella A7L");
                if (!info.containsKey("brand"))
                  info.put("brand", "Ambarella");
                if (!info.containsKey("sec_postfix"))
                  info.put("sec_postfix", "_thm");
                String mediaFolder = (String) info.get("media_folder");
                String eventFolder = (String) info.get("event_folder");
                if (mediaFolder != null && eventFolder != null)
                {
                  // The root path is built from the segments shared by the media and event folders
                  String[] mediaParts = mediaFolder.split("/");
                  String[] eventParts = eventFolder.split("/");
                  // Segments are compared position by position up to the shorter path: "/a/b/DCIM"
                  // and "/a/b/EVENT" both split to "", "a", "b", … and give "/a/b/". Empty
                  // segments are skipped.
                  int count = mediaParts.length > eventParts.length ? eventParts.length : mediaParts.length;
                  String rootPath = "/";
                  for (int i = 0; i < count; i++)
                  {
                    if (!mediaParts[i].equals("") && mediaParts[i].equals(eventParts[i]))
                      rootPath = rootPath + mediaParts[i] + "/";
                  }
                  info.put("root_path", rootPath);
                }
                else
                {
                  // Without both folders a fixed root path is used.
                  info.put("root_path", "/tmp/fuse_d/");
                }
                // If state loading fails, the session is closed with a notice to the camera and
                // the state error is returned; the poller starts only after success.
                HashMap stateResult = loadCameraState();
                if (stateResult.get("error").equals(0))
                {
                  startPoller();
                  return info;
                }
                disconnect(true);
                return stateResult;
              }
            }
          }
        }
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    // Every failure path ends here with the token and info cleared and ERROR_NOT_SUPPORT returned.
    this.disconnected = true;
    this.session.timeout = -1;
    this.session.responses = null;
    return errorResponse(RemoteCamera.ERROR_NOT_SUPPORT, false);
  }

  /**
   * Temporary tasks are keyed by name plus " s", which keeps them apart from a regular transfer of
   * the same name. Each call replaces the stored task, so its source, file and priority are
   * updated. Because startNextTask chooses by priority, first only changes the order among equal
   * priorities. The request is skipped when the current task's key equals name and its flagged
   * field is true.
   */
  protected void queueTempTransfer(String source, File file, String name, boolean first, int priority)
  {
    synchronized (this.queue)
    {
      DownloadTask current = this.currentTask;
      if (current == null || !current.key.equals(name) || !this.currentTask.flagged)
      {
        if (first)
        {
          this.queue.remove(name + " s");
          this.queue.add(0, name + " s");
        }
        else if (!this.queue.contains(name + " s"))
        {
          this.queue.add(name + " s");
        }
        this.taskMap.put(name + " s", new DownloadTask(this, true, source, file, name, priority, false));
        startNextTask();
      }
    }
  }

  /**
   * Same scheme with the bare name and the resume setting; here the request is skipped when the
   * current task's key equals name and flagged is false.
   */
  protected void queueTransfer(String source, File file, String name, boolean first, int priority, boolean resume)
  {
    synchronized (this.queue)
    {
      DownloadTask current = this.currentTask;
      if (current == null || !current.key.equals(name) || this.currentTask.flagged)
      {
        if (first)
        {
          this.queue.remove(name);
          this.queue.add(0, name);
        }
        else if (!this.queue.contains(name))
        {
          this.queue.add(name);
        }
        this.taskMap.put(name, new DownloadTask(this, false, source, file, name, priority, resume));
        startNextTask();
      }
    }
  }

  /**
   * With a null name, a running unflagged worker is cancelled and every regular entry is dropped
   * while temporary " s" entries stay. With a name, the worker is cancelled only when it runs that
   * key unflagged, and the entry is removed. currentTask itself is not cleared here.
   */
  protected void cancelTransfer(String name, boolean flag)
  {
    synchronized (this.queue)
    {
      if (name == null)
      {
        DownloadTask current = this.currentTask;
        if (current != null && !current.flagged)
        {
          // The worker is read into a local before the null check and cancel call.
          DownloadThread thread = this.worker;
          if (thread != null)
            thread.cancel(flag);
        }
        int i = 0;
        while (i < this.queue.size())
        {
          // Temporary entries are told apart by " s"; any key ending in " s" is kept
          // here.
          String queued = (String) this.queue.get(i);
          if (!queued.endsWith(" s"))
          {
            this.queue.remove(i);
            this.taskMap.remove(queued);
            // The index is not advanced after a removal, because the next entry has moved into
            // this slot.
            continue;
          }
          i++;
        }
      }
      else
      {
        DownloadTask current = this.currentTask;
        if (current != null && current.key.equals(name) && !this.currentTask.flagged)
        {
          DownloadThread thread = this.worker;
          if (thread != null)
            thread.cancel(flag);
        }
        this.queue.remove(name);
        this.taskMap.remove(name);
      }
    }
  }

  /**
   * Sends msg_id 259 with "none_force". An rval of -14 gets a plain msg_id 259, whose reply is
   * ignored, followed by one retry whose rval is translated. Any other rval is translated at once,
   * so 0 returns error 0.
   */
  protected HashMap forceNoneMode()
  {
    HashMap response = sendCommand(String.format("{ \"token\": %d, \"msg_id\": 259, \"param\": \"none_force\" }", this.session.timeout), false);
    if (response.get("error").equals(0))
    {
      Object rval = response.get("rval");
      if (rval.equals(-14))
      {
        sendCommand(String.format("{ \"token\": %d, \"msg_id\": 259 }", this.session.timeout), false);
        HashMap retry = sendCommand(String.format("{ \"token\": %d, \"msg_id\": 259, \"param\": \"none_force\" }", this.session.timeout), false);
        if (retry.get("error").equals(0))
          return errorResponse(retry.get("rval"), true);
        return retry;
      }
      return errorResponse(rval, true);
    }
    return response;
  }

  /**
   * Returns type, param and permission, where param lists the allowed values joined by semicolons.
   * mode has a fixed list. zoom_max, zoom_current, driverid and camera_free return their current
   * value with a fixed permission and "" when the value is missing. Everything else asks the
   * camera for options (msg_id 9).
   */
  protected HashMap getProperty(String type)
  {
    if (type.equals("mode"))
    {
      HashMap result = errorResponse(0, false);
      result.put("type", type);
      result.put("param", "video;photo;playback;");
      result.put("permission", "settable");
      return result;
    }
    Object permission = "readonly";
    Object param = "";
    if (type.equals("zoom_max"))
    {
      HashMap queryResult = queryProperty("zoom_max");
      if (!queryResult.get("error").equals(0))
        return queryResult;
      Object value = queryResult.get("param");
      HashMap result = errorResponse(0, false);
      result.put("type", type);
      if (value != null)
        param = value;
      result.put("param", param);
      result.put("permission", "readonly");
      return result;
    }
    if (type.equals("zoom_current"))
    {
      HashMap queryResult = queryProperty("zoom_current");
      if (!queryResult.get("error").equals(0))
        return queryResult;
      Object value = queryResult.get("param");
      HashMap result = errorResponse(0, false);
      result.put("type", type);
      if (value != null)
        param = value;
      result.put("param", param);
      result.put("permission", "settable");
      return result;
    }
    if (type.equals("driverid"))
    {
      HashMap queryResult = queryProperty("driverid");
      if (!queryResult.get("error").equals(0))
        return queryResult;
      Object value = queryResult.get("param");
      HashMap result = errorResponse(0, false);
      result.put("type", type);
      if (value != null)
        param = value;
      result.put("param", param);
      result.put("permission", "settable");
      return result;
    }
    if (type.equals("camera_free"))
    {
      HashMap queryResult = queryProperty("camera_free");
      if (!queryResult.get("error").equals(0))
        return queryResult;
      Object value = queryResult.get("param");
      HashMap result = errorResponse(0, false);
      result.put("type", type);
      if (value != null)
        param = value;
      result.put("param", param);
      result.put("permission", "readonly");
      return result;
    }
    HashMap response = sendCommand(String.format("{ \"token\": %d, \"msg_id\": 9, \"param\": \"%s\" }", this.session.timeout, lookupKey(type)), false);
    if (response.get("error").equals(0))
    {
      Object rval = response.get("rval");
      if (rval != null && rval.equals(0))
      {
        try
        {
          Object options = response.get("options");
          Object cameraPermission = response.get("permission");
          if (options != null && cameraPermission != null)
          {
            JSONArray optionList = new JSONArray(options.toString());
            if (optionList.length() > 0)
            {
              String values = "";
              for (int i = 0; i < optionList.length(); i++)
              {
                Object option = optionList.get(i);
                // Empty options and "vf" are left out of the list. Each kept option is translated
                // and valueMap is refreshed, so options such as "Mid" and "High" for
                // sensor_sensitivity give "medium;high;".
                if (!option.equals("") && !option.equals("vf"))
                {
                  Object translated = translateValue(type, option);
                  values = values + translated + ";";
                  this.valueMap.put(type + "," + translated, option);
                }
              }
              param = values;
              permission = cameraPermission;
            }
            else if (type.equals("status") && cameraPermission.toString().contains(";"))
            {
              // Without options, the status values are listed in the permission field
              String[] parts = cameraPermission.toString().split(";");
              if (parts.length > 0)
              {
                String values = "";
                for (int i = 0; i < parts.length; i++)
                {
                  String part = parts[i];
                  if (!part.equals("") && !part.equals("vf"))
                  {
                    Object translated = translateValue(type, part);
                    values = values + translated + ";";
                    this.valueMap.put(type + "," + translated, part);
                  }
                }
                param = values;
              }
            }
            else
            {
              // Any other empty option list returns param "" with the camera's permission.
              permission = cameraPermission;
            }
            HashMap result = errorResponse(0, false);
            result.put("type", type);
            result.put("param", param);
            result.put("permission", permission);
            return result;
          }
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
        // Reached when options or permission is missing or the options are not a JSON array.
        return errorResponse(RemoteCamera.ERROR_RECEIVED_COMMAND_ERROR, false);
      }
      return errorResponse(rval, true);
    }
    return response;
  }

  /**
   * Same reply handling as prepareFile: rval 0 returns the reply fields, otherwise the translated
   * rval.
   */
  protected HashMap setFileAttribute(String path, String type)
  {
    HashMap response = sendCommand(String.format("{ \"token\": %d, \"msg_id\": 1025, \"param\": \"%s\", \"type\": \"%s\" }", this.session.timeout, path, type), false);
    if (response.get("error").equals(0))
    {
      Object rval = response.get("rval");
      if (rval != null && rval.equals(0))
      {
        response.remove("rval");
        response.remove("msg_id");
        return response;
      }
      response = errorResponse(rval, true);
    }
    return response;
  }

  protected HashMap disconnect(boolean notifyCamera)
  {
    // Set first, so queued work and non-forced commands stop; both commands below are therefore
    // forced. The token in the session is not cleared here.
    this.disconnected = true;
    cancelTransfer(null, false);
    cancelTempTransfer(null);
    resetState();
    if (notifyCamera)
    {
      // Sends msg_id 260 and then 258, returns the first send failure, or otherwise the translated
      // rval of 258.
      HashMap stopResult = sendCommand(String.format("{ \"token\": %d, \"msg_id\": 260 }", this.session.timeout), true);
      if (!stopResult.get("error").equals(0))
        return stopResult;
      HashMap closeResult = sendCommand(String.format("{ \"token\": %d, \"msg_id\": 258 }", this.session.timeout), true);
      return closeResult.get("error").equals(0) ? errorResponse(closeResult.get("rval"), true) : closeResult;
    }
    return errorResponse(0, false);
  }

  protected HashMap stopRecording()
  {
    // A missing rval translates to -6 and 0 translates to success.
    HashMap response = sendCommand(String.format("{ \"token\": %d, \"msg_id\": 260 }", this.session.timeout), false);
    if (response.get("error").equals(0))
      return errorResponse(response.get("rval"), true);
    return response;
  }

  protected HashMap listFiles(String path)
  {
    // " -D -S" is appended to the path. Each entry of the listing array is a one-key object whose
    // value loses its " bytes" suffix, so {"a.mp4":"1024 bytes"} adds "a.mp4" with "1024" to the
    // result next to "error". A missing listing fails to parse and returns a received command
    // error.
    HashMap response = sendCommand(String.format("{ \"token\": %d, \"msg_id\": 1282, \"param\": \"%s\" }", this.session.timeout, path + " -D -S"), false);
    if (response.get("error").equals(0))
    {
      Object rval = response.get("rval");
      Object listing = response.get("listing");
      if (rval != null && rval.equals(0))
      {
        HashMap result = errorResponse(0, false);
        try
        {
          JSONArray entries = new JSONArray(listing.toString());
          for (int i = 0; i < entries.length(); i++)
          {
            JSONObject entry = entries.getJSONObject(i);
            String name = entry.names().optString(0);
            result.put(name, entry.getString(name).replace(" bytes", ""));
          }
          return result;
        }
        catch (JSONException e)
        {
          e.printStackTrace();
          return errorResponse(RemoteCamera.ERROR_RECEIVED_COMMAND_ERROR, false);
        }
      }
      response = errorResponse(rval, true);
    }
    return response;
  }

  protected HashMap startRecord()
  {
    // msg_id 513 with only the translated rval returned.
    HashMap response = sendCommand(String.format("{ \"token\": %d, \"msg_id\": 513 }", this.session.timeout), false);
    if (response.get("error").equals(0))
      return errorResponse(response.get("rval"), true);
    return response;
  }

  protected HashMap deleteFile(String path)
  {
    // msg_id 1281 with the path sent as given.
    HashMap response = sendCommand(String.format("{ \"token\": %d, \"msg_id\": 1281, \"param\": \"%s\" }", this.session.timeout, path), false);
    return response.get("error").equals(0) ? errorResponse(response.get("rval"), true) : response;
  }

  protected HashMap stopRecord()
  {
    // On rval 0, any param from the camera is passed on; when streaming, forceNoneMode follows and
    // its result does not change the return value.
    HashMap response = sendCommand(String.format("{ \"token\": %d, \"msg_id\": 514 }", this.session.timeout), false);
    if (response.get("error").equals(0))
    {
      Object rval = response.get("rval");
      Object param = response.get("param");
      if (rval != null && rval.equals(0))
      {
        HashMap result = errorResponse(0, false);
        if (param != null)
          result.put("param", param);
        if (this.streaming)
          forceNoneMode();
        return result;
      }
      return errorResponse(rval, true);
    }
    return response;
  }

  protected HashMap getMediaInfo(String path)
  {
    // msg_id 1026: on rval 0 the reply fields are returned with error 0.
    HashMap response = sendCommand(String.format("{ \"token\": %d, \"msg_id\": 1026, \"param\": \"%s\" }", this.session.timeout, path), false);
    if (response.get("error").equals(0))
    {
      Object rval = response.get("rval");
      if (rval != null && rval.equals(0))
      {
        response.remove("rval");
        response.remove("msg_id");
        return response;
      }
      response = errorResponse(rval, true);
    }
    return response;
  }

  protected HashMap getRecordingTime()
  {
    // The recording time param is copied as received and may be null.
    HashMap response = sendCommand(String.format("{ \"token\": %d, \"msg_id\": 515 }", this.session.timeout), false);
    if (response.get("error").equals(0))
    {
      Object rval = response.get("rval");
      if (rval != null && rval.equals(0))
      {
        HashMap result = errorResponse(0, false);
        result.put("param", response.get("param"));
        return result;
      }
      return errorResponse(rval, true);
    }
    return response;
  }

  protected HashMap prepareFile(String path)
  {
    // msg_id 1287: on rval 0 the reply fields come back without rval and msg_id but with error 0.
    HashMap response = sendCommand(String.format("{ \"token\": %d, \"msg_id\": 1287, \"param\": \"%s\" }", this.session.timeout, path), false);
    if (response.get("error").equals(0))
    {
      Object rval = response.get("rval");
      if (rval != null && rval.equals(0))
      {
        response.remove("rval");
        response.remove("msg_id");
        return response;
      }
      response = errorResponse(rval, true);
    }
    return response;
  }

  protected HashMap takePhoto()
  {
    // msg_id 769: on rval 0 any param is passed on.
    HashMap response = sendCommand(String.format("{ \"token\": %d, \"msg_id\": 769 }", this.session.timeout), false);
    if (response.get("error").equals(0))
    {
      Object rval = response.get("rval");
      Object param = response.get("param");
      if (rval != null && rval.equals(0))
      {
        HashMap result = errorResponse(0, false);
        if (param != null)
          result.put("param", param);
        return result;
      }
      return errorResponse(rval, true);
    }
    return response;
  }

  /**
   * Only removes queued temporary entries; unlike cancelTransfer, a running worker is not
   * cancelled. A given name gets the " s" suffix before removal.
   */
  protected void cancelTempTransfer(String name)
  {
    synchronized (this.queue)
    {
      if (name == null)
      {
        int i = 0;
        while (i < this.queue.size())
        {
          String queued = (String) this.queue.get(i);
          if (queued.endsWith(" s"))
          {
            this.queue.remove(i);
            this.taskMap.remove(queued);
            continue;
          }
          i++;
        }
      }
      else
      {
        this.queue.remove(name + " s");
        this.taskMap.remove(name + " s");
      }
    }
  }

  protected HashMap stopTakePhoto()
  {
    // msg_id 770, handled like takePhoto.
    HashMap response = sendCommand(String.format("{ \"token\": %d, \"msg_id\": 770 }", this.session.timeout), false);
    if (response.get("error").equals(0))
    {
      Object rval = response.get("rval");
      Object param = response.get("param");
      if (rval != null && rval.equals(0))
      {
        HashMap result = errorResponse(0, false);
        if (param != null)
          result.put("param", param);
        return result;
      }
      return errorResponse(rval, true);
    }
    return response;
  }

  /**
   * The caller's JSON gets the current token written in and is sent again after serialization, so
   * key order may change. It still needs msg_id, or sendAndWait returns a send error.
   */
  protected HashMap sendJson(String command)
  {
    try
    {
      JSONObject json = new JSONObject(command);
      json.put("token", this.session.timeout);
      return sendCommand(json.toString(), false);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      return errorResponse(RemoteCamera.ERROR_SEND_COMMAND_ERROR, false);
    }
  }

  protected HashMap format()
  {
    // msg_id 4 with the fixed param "D:".
    HashMap response = sendCommand(String.format("{ \"token\": %d, \"msg_id\": 4, \"param\": \"D:\" }", this.session.timeout), false);
    if (response.get("error").equals(0))
      return errorResponse(response.get("rval"), true);
    return response;
  }

  protected HashMap getFreeSpace()
  {
    // param is returned as a string with no unit change; queryProperty and getCameraInfo multiply
    // it by 1024.
    HashMap response = sendCommand(String.format("{ \"token\": %d, \"msg_id\": 5, \"type\": \"free\" }", this.session.timeout), false);
    if (response.get("error").equals(0))
    {
      Object rval = response.get("rval");
      Object param = response.get("param");
      if (rval != null && rval.equals(0))
      {
        HashMap result = errorResponse(0, false);
        if (param != null)
          result.put("param", param.toString());
        return result;
      }
      return errorResponse(rval, true);
    }
    return response;
  }

  protected void acknowledgeEvent()
  {
    // Sent with no wait for a reply, through sendAndWait.
    sendAndWait(String.format("{ \"token\": %d, \"msg_id\": 1793, \"rval\": 0 }", this.session.timeout), false, false);
  }

  /**
   * Builds one map from the settings reply, keeping only names already in keyMap, so
   * loadCameraState must have run. It adds mode, zoom values, a status fallback and free space in
   * bytes.
   */
  protected HashMap getCameraInfo()
  {
    HashMap response = sendCommand(String.format("{ \"token\": %d, \"msg_id\": 3 }", this.session.timeout), false);
    if (response.get("error").equals(0))
    {
      Object rval = response.get("rval");
      if (rval != null && rval.equals(0))
      {
        Object param = response.get("param");
        if (param != null)
        {
          try
          {
            JSONArray settings = new JSONArray(param.toString());
            HashMap result = errorResponse(0, false);
            for (int i = 0; i < settings.length(); i++)
            {
              JSONObject setting = settings.optJSONObject(i);
              if (setting != null)
              {
                String rawKey = setting.names().getString(0);
                String key = (String) translateKey(rawKey);
                if (this.keyMap.containsKey(key))
                  result.put(key, translateValue(key, setting.get(rawKey)));
              }
            }
            Object status = result.get("status");
            if (status != null)
            {
              if (!"playback".equals(this.mode))
              {
                if (status.equals("record"))
                  this.mode = "video";
                else if (status.equals("capture"))
                  this.mode = "photo";
              }
              result.put("mode", this.mode);
            }
            // zoom_current is asked for only when zoom_max came back.
            Object zoomMax = sendCommand(String.format("{ \"token\": %d, \"msg_id\": 15, \"type\": \"%s\" }", this.session.timeout, "max"), false).get("param");
            if (zoomMax != null)
            {
              result.put("zoom_max", zoomMax);
              Object zoomCurrent = sendCommand(String.format("{ \"token\": %d, \"msg_id\": 15, \"type\": \"%s\" }", this.session.timeout, "current"), false).get("param");
              if (zoomCurrent != null)
                result.put("zoom_current", zoomCurrent);
            }
            if (!result.containsKey("status"))
            {
              // With no status setting, app_status is read instead. If it answers, keyMap maps
              // status to app_status, so later status reads and writes use that name.
              Object appStatus = queryProperty("app_status").get("param");
              if (appStatus != null)
              {
                result.put("status", appStatus);
                this.keyMap.put("status", "app_status");
              }
            }
            Object free = getFreeSpace().get("param");
            if (free != null)
              result.put("camera_free", "" + Long.parseLong(free.toString()) * 1024L);
            return result;
          }
          catch (JSONException e)
          {
            e.printStackTrace();
          }
        }
        return errorResponse(RemoteCamera.ERROR_RECEIVED_COMMAND_ERROR, false);
      }
      return errorResponse(rval, true);
    }
    // A failure map from sendCommand has no rval, so this translates null and yields error -6.
    return errorResponse(response.get("rval"), true);
  }
}
