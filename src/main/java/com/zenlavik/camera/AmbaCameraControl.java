/*
 * Controls a networked camera through a JSON command channel. Each operation formats a JSON
 * command that carries the session token (kept in connection.timeout) and a msg_id. sendRequest
 * writes the command and blocks in readResponse until a reply with the same msg_id arrives, and
 * buildErrorResponse turns the reply's rval into the app's error code. readResponse cuts messages
 * out of the byte stream by counting braces, passes messages that have a msg_id but no rval to
 * handleNotification, and parks replies meant for other ids in pendingResponses. connect gets the
 * token and session info, then runs fetchOptions, which fills keyMap and valueMap so app setting
 * names and values can be translated to the camera's; clearCaches empties them. File transfers are
 * queued by key in transferQueue, with their tasks in transferTasks, and startNextTransfer runs
 * one DownloadTask2 at a time on a DownloadThread2.
 */
package com.zenlavik.camera;

import android.content.Context;

import com.zenlavik.util.FNLog;
import com.zenlavik.util.WifiUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmbaCameraControl {
   /**
    * When true, readResponse logs every raw chunk it reads and, after each split, the text left
    * over in responseBuffer.
    */
   private static boolean verbose = false;
   private WifiUtil wifiUtil;
   /**
    * Shared connection object: its input stream and writer carry the commands, its timeout field
    * holds the session token sent in every command, and its responses field caches the session
    * info that connect builds.
    */
   private CameraConnection connection = CameraConnection.getInstance();
   /**
    * Receives every notification map through notifyCallback and supplies the ipAddress for the
    * live stream URL.
    */
   RemoteCamera camera;
   /**
    * Socket text that has not yet been used up as a complete JSON object; it carries the start of
    * the next message from one readResponse call to the next, and connect resets it to "".
    */
   private String responseBuffer;
   /**
    * Local mode, one of "video", "photo" or "playback", or null after clearCaches; it is derived
    * from the camera status or set directly by setSetting("mode").
    */
   private String mode;
   /**
    * Copied from connect's argument; when true, fetchOptions and setSetting force the stream type
    * to rtsp and call forceStop, otherwise the stream type is set to none.
    */
   private boolean previewEnabled;
   /**
    * Directory prefix worked out in connect; stopRecord, takePhoto and stopTakePhoto put it in
    * place of the "C:\" prefix of paths the camera returns.
    */
   private String rootPath;
   /**
    * Replies read while waiting for a different msg_id; each later readResponse call searches here
    * before reading the socket.
    */
   private ArrayList pendingResponses;
   /**
    * Thread that runs currentTask; cancelTransfer cancels the running download through it.
    */
   private DownloadThread2 downloadThread;
   /**
    * App setting name to camera setting name, filled by fetchOptions. Membership also marks a
    * setting as supported: getStatusSnapshot reports only keys found here, and fetchOptions only
    * changes stream_type or photo_timelapse when they are present.
    */
   private HashMap keyMap;
   /**
    * Keyed by "appName,appValue" and holding the camera's own option text; for example, a
    * video_quality option "S.Fine" is stored under "video_quality,super fine" so toCameraValue can
    * send "S.Fine" back.
    */
   private HashMap valueMap;
   /**
    * Starts true, so every non-reconnect command is refused until connect completes a handshake.
    */
   boolean disconnected = true;
   /**
    * Guards startListening so that a second NotificationPoller is not started while this flag is
    * true.
    */
   boolean listening = false;
   /**
    * Ordered keys of waiting transfers: the plain file name for one kind of task and the file name
    * plus " s" for the other. The list is also the lock object for every change to the queue and
    * to transferTasks.
    */
   final ArrayList transferQueue = new ArrayList();
   /**
    * Queue key to its DownloadTask2; cancel paths remove entries from both collections together.
    */
   HashMap transferTasks;
   /**
    * Task currently being run; startNextTransfer chooses a new one only while this is null.
    */
   DownloadTask2 currentTask;
   /**
    * Data socket and its stream; startNextTransfer closes both and sets them to null when it finds
    * nothing to run.
    */
   Socket socket;
   InputStream socketInput;

   /**
    * Only sets up empty state; the object stays disconnected and holds no token until connect
    * runs.
    */
   protected AmbaCameraControl(Context ctx, RemoteCamera camera) {
      this.camera = camera;
      this.wifiUtil = WifiUtil.getInstance(ctx);
      this.responseBuffer = "";
      this.pendingResponses = new ArrayList();
      this.keyMap = new HashMap();
      this.valueMap = new HashMap();
      this.transferQueue.clear();
      this.transferTasks = new HashMap();
      this.transferTasks.clear();
   }

   // Maps a setting name reported by the camera to the name used by the app.
   private Object normalizeKey(Object name) {
      // Trims and lowercases first, so " Microphone" matches "microphone" and becomes
      // "video_audio". A name with no alias comes back trimmed and lowercased, and the result is
      // always a String even when the argument was not.
      name = name.toString().trim().toLowerCase();
      if(name.equals("app_status")) {
         name = "status";
      } else if(name.equals("save_low_resolution_clip")) {
         name = "dual_streams";
      } else if(name.equals("stream_out_type")) {
         name = "stream_type";
      } else if(name.equals("timelapse_video")) {
         name = "video_timelapse";
      } else if(name.equals("microphone")) {
         name = "video_audio";
      } else if(name.equals("video_loop_rec")) {
         name = "video_cyclic";
      } else if(name.equals("gsensor")) {
         name = "sensor_sensitivity";
      } else if(name.equals("photo_size")) {
         name = "photo_resolution";
      } else if(name.equals("timelapse_photo")) {
         name = "photo_timelapse";
      } else if(name.equals("default_setting")) {
         name = "camera_reset";
      } else if(name.equals("video_standard")) {
         name = "tv_mode";
      }

      return name;
   }

   // Maps a setting value reported by the camera to the value used by the app.
   private Object normalizeValue(Object key, Object value) {
      // key must already be an app name (the output of normalizeKey); the status value "vf" is
      // shown as "idle", and every other status is only trimmed and lowercased.
      if(key.equals("status")) {
         value = value.toString().trim().toLowerCase();
         if(value.equals("vf")) {
            value = "idle";
         }
      } else {
         String[] array;
         StringBuilder sb;
         if(key.equals("tv_mode")) {
            // TV mode values are only trimmed and uppercased; no alias table applies.
            value = value.toString().trim().toUpperCase();
         } else if(key.equals("capture_mode")) {
            value = value.toString().trim().toLowerCase();
            // Only these four capture modes are renamed; any other value keeps its lowercased
            // form.
            if(value.equals("precise_quality")) {
               value = "normal";
            } else if(value.equals("precise_quality_cont.")) {
               value = "continue";
            } else if(value.equals("burst_quality_cont.")) {
               value = "burst1";
            } else if(value.equals("burst_mode")) {
               value = "burst2";
            }
         } else if(key.equals("video_resolution")) {
            // Moves a leading HDR tag to the end, so "HDR 1920x1080 30P 16:9" becomes "1920x1080
            // 30P 16:9 HDR". Any other shape, including one with a different token count, is
            // returned as the original object, not trimmed.
            array = value.toString().trim().split(" ");
            if(array.length == 4 && array[0].equals("HDR")) {
               sb = new StringBuilder();
               sb.append(array[1]);
               sb.append(" ");
               sb.append(array[2]);
               sb.append(" ");
               sb.append(array[3]);
               sb.append(" ");
               sb.append(array[0]);
               value = sb.toString();
            }
         } else if(key.equals("video_quality")) {
            value = value.toString().trim().toLowerCase();
            // The two spellings of super fine both map to the same app value, so valueMap keeps
            // whichever camera option comes last for it.
            if(value.equals("s.fine")) {
               value = "super fine";
            } else if(value.equals("sfine")) {
               value = "super fine";
            }
         } else if(key.equals("video_cyclic")) {
            // Removes every space and then puts one space back before "min", so "5 Min" goes
            // through "5min" and ends as "5 min".
            value = value.toString().trim().toLowerCase().replace(" ", "").toString().replace("min", " min");
         } else if(key.equals("sensor_sensitivity")) {
            value = value.toString().trim().toLowerCase();
            if(value.equals("mid")) {
               value = "medium";
            }
         } else if(key.equals("photo_resolution")) {
            // Removes the parentheses and swaps the first two tokens, so "12M (4000x3000 4:3)"
            // splits into [12M, 4000x3000, 4:3] and becomes "4000x3000 12M 4:3". With any other
            // token count the original value is kept.
            array = value.toString().trim().replace("(", "").replace(")", "").split(" ");
            if(array.length == 3) {
               sb = new StringBuilder();
               sb.append(array[1]);
               sb.append(" ");
               sb.append(array[0]);
               sb.append(" ");
               sb.append(array[2]);
               value = sb.toString();
            }
         } else if(key.equals("photo_quality")) {
            value = value.toString().trim().toLowerCase();
            if(value.equals("s.fine")) {
               value = "super fine";
            } else if(value.equals("sfine")) {
               value = "super fine";
            }
         } else if(key.equals("language")) {
            // Only these four full language names are shortened; other names stay in uppercase.
            value = value.toString().trim().toUpperCase();
            if(value.equals("ENGLISH")) {
               value = "EN";
            } else if(value.equals("SIMPLIFIED_CHINESE")) {
               value = "SC";
            } else if(value.equals("TRADITIONAL_CHINESE")) {
               value = "TC";
            } else if(value.equals("RUSSIAN")) {
               value = "RU";
            }
         } else if(key.equals("driverid")) {
            // Returns the driver id exactly as received, with no trimming or case change.
            return value;
         } else {
            // Any key without its own rule only has its value trimmed and lowercased.
            value = value.toString().trim().toLowerCase();
         }
      }

      return value;
   }

   /**
    * Static route into the private synchronized reader for code outside this class; it behaves
    * exactly like the instance method, including taking the same lock.
    */
   static HashMap readResponse(AmbaCameraControl control, Object id, boolean reconnect) {
      return control.readResponse(id, reconnect);
   }

   // Reads the next JSON message from the camera and returns it if it answers the given message id.
   private synchronized HashMap readResponse(Object id, boolean reconnect) {
      try {
         // A "Notification" poll returns null right away when the socket has no bytes waiting.
         // Because the method is synchronized, a blocking read here would hold the lock that
         // sendCommand also needs.
         if(id != null && id.equals("Notification") && (this.connection.input == null || this.connection.input.available() == 0)) {
            return null;
         }

         // A reply parked by an earlier call is returned first. Removing it inside the for-each
         // does not disturb the loop, because the method returns immediately after the removal.
         if(this.pendingResponses.size() != 0) {
            for(Object item : this.pendingResponses) {
               HashMap map = (HashMap)item;
               if(map.get("msg_id").equals(id)) {
                  this.pendingResponses.remove(map);
                  return map;
               }
            }
         }

         byte[] buffer = new byte[4096];
         String strResponse = "";
         // Both counts start at 0, so on the first pass the socket is read only when the buffer is
         // empty or does not end with "}".
         int openCount = 0;
         int closeCount = 0;

         do {
            if(this.responseBuffer.equals("") || !this.responseBuffer.endsWith("}") || openCount != closeCount) {
               // Blocking read of up to 4096 bytes; a message can arrive over several reads, or
               // one read can hold several messages.
               int n = this.connection.input.read(buffer, 0, 4096);
               // While disconnected, only reconnect-mode calls (connect's handshake and
               // disconnect's reset) keep reading; all others get -3.
               if(!reconnect && this.disconnected) {
                  return this.buildErrorResponse(RemoteCamera.ERROR_INVALID_TOKEN, false);
               }

               // -1 means the peer closed the stream, which is reported as a command timeout.
               if(n == -1) {
                  FNLog.i("Amba3Control", "the end of the stream has been reached.");
                  return this.buildErrorResponse(RemoteCamera.ERROR_COMMAND_TIMEOUT, false);
               } else if(verbose) {
                  String chunk = new String(buffer, 0, n).replace("\0", "");
                  this.responseBuffer = this.responseBuffer + chunk;
                  FNLog.i("Amba3Control", "tempResponse" + chunk);
               } else {
                  // NUL characters are removed before appending; bytes are decoded with the
                  // platform default charset.
                  this.responseBuffer = this.responseBuffer + new String(buffer, 0, n).replace("\0", "");
               }
            }

            // Split off the first complete JSON object from the buffer
            if(this.responseBuffer.trim().endsWith("}")) {
               char[] chars = this.responseBuffer.toCharArray();
               openCount = 0;
               closeCount = 0;

               // Counts braces from the start of the buffer, including any inside string values,
               // and stops where the counts first match. For `{"rval":0,"msg_id":1}{"msg_id":7}`
               // the counts first match at the first object's "}", so that object is returned and
               // `{"msg_id":7}` stays in the buffer for the next call.
               for(int loc = 0; loc < chars.length; ++loc) {
                  if(chars[loc] == '{') {
                     ++openCount;
                  } else if(chars[loc] == '}') {
                     ++closeCount;
                  }

                  // If no balance point is found, strResponse stays "" and the unequal counts make
                  // the next pass read more bytes before scanning again.
                  if(openCount > 0 && openCount == closeCount) {
                     strResponse = this.responseBuffer.substring(0, loc + 1);
                     this.responseBuffer = this.responseBuffer.substring(loc + 1, this.responseBuffer.length());
                     if(verbose) {
                        FNLog.i("Amba3Control", "response: " + strResponse + " ,tempResponse: " + this.responseBuffer);
                     }
                     break;
                  }
               }
            }
         } while(strResponse.equals(""));

         FNLog.i("Amba3Control", "getResponse: " + strResponse);
         // Text that is not valid JSON throws JSONException, which is returned as
         // ERROR_RECEIVED_COMMAND_ERROR.
         JSONObject jObj = new JSONObject(strResponse);
         JSONArray keys = jObj.names();
         HashMap resp = new HashMap();

         // Copies every top-level field, keeping the org.json value types; this is why callers
         // call toString() on arrays such as "param" before parsing them again.
         for(int idx = 0; idx < keys.length(); ++idx) {
            String name = keys.getString(idx);
            resp.put(name, jObj.get(name));
         }

         // A message with a msg_id but no rval is a notification. It is dispatched, and an empty
         // map is returned so that sendCommand keeps waiting for its reply.
         if(jObj.isNull("rval") && !jObj.isNull("msg_id")) {
            this.handleNotification(resp, strResponse);
            return new HashMap();
         } else if(!jObj.isNull("rval") && !jObj.isNull("msg_id")) {
            // A matching reply gets error 0 and is returned. A reply for another id is marked the
            // same way, parked for its own waiter, and null is returned so the caller reads again.
            if(jObj.get("msg_id").equals(id)) {
               resp.put("error", 0);
               return resp;
            } else {
               resp.put("error", 0);
               this.pendingResponses.add(resp);
               return null;
            }
         } else {
            // A message with no msg_id cannot be matched; this error map is not empty, so it ends
            // sendCommand's wait.
            return this.buildErrorResponse(RemoteCamera.ERROR_RECEIVED_COMMAND_ERROR, false);
         }
      } catch (JSONException e) {
         e.printStackTrace();
         return this.buildErrorResponse(RemoteCamera.ERROR_RECEIVED_COMMAND_ERROR, false);
      } catch (IOException e) {
         // Any read failure, including a closed socket, is reported as a command timeout.
         e.printStackTrace();
         return this.buildErrorResponse(RemoteCamera.ERROR_COMMAND_TIMEOUT, false);
      }
   }

   /**
    * Writes command, which must be JSON with msg_id (otherwise -5). With timeout false it returns
    * null as soon as the text is flushed. With timeout true it blocks until the matching reply
    * arrives. reconnect lets the command go out while disconnected; a null writer is refused in
    * every case.
    */
   private synchronized HashMap sendCommand(String command, boolean reconnect, boolean timeout) {
      if(!reconnect && this.disconnected || this.connection.writer == null) {
         return this.buildErrorResponse(RemoteCamera.ERROR_INVALID_TOKEN, false);
      }

      try {
         // Parsed only to check for and extract msg_id; the caller's original string is what gets
         // written, not a re-serialised copy.
         JSONObject jObj = new JSONObject(command);
         if(!jObj.isNull("msg_id")) {
            Object id = jObj.opt("msg_id");
            FNLog.i("Amba3Control", "sendCommand:" + command);
            // The text goes out exactly as given, with no separator added; the camera side must
            // split messages by their braces, as readResponse does.
            this.connection.writer.write(command);
            this.connection.writer.flush();
            if(!timeout) {
               return null;
            } else {
               HashMap response;
               // null (a parked reply or an idle poll) and an empty map (a notification consumed)
               // both mean read again. Any error map ends the loop, which has no time limit of its
               // own.
               do {
                  response = this.readResponse(id, reconnect);
               } while(response == null || response.size() == 0);

               return response;
            }
         }
      } catch (JSONException e) {
         // A JSON parse failure falls through to ERROR_SEND_COMMAND_ERROR below, which is also the
         // result when msg_id is absent; any other exception, such as a write failure, gives
         // ERROR_INVALID_TOKEN.
         e.printStackTrace();
      } catch (Exception e) {
         e.printStackTrace();
         return this.buildErrorResponse(RemoteCamera.ERROR_INVALID_TOKEN, false);
      }

      return this.buildErrorResponse(RemoteCamera.ERROR_SEND_COMMAND_ERROR, false);
   }

   /**
    * Turns a notification into a map with an "id" and sometimes a "param" and delivers it once
    * through camera.notifyCallback. Only msg_id 7 and 1793 are recognised; any other id delivers
    * an empty map.
    */
   private void handleNotification(HashMap request, String strResponse) {
      HashMap msg = new HashMap();
      Object msg_id = request.get("msg_id");
      Object type = request.get("type");
      Object param = request.get("param");
      // The comparison is with a boxed Integer, so a msg_id that arrived as the string "7" does
      // not match this branch.
      if(msg_id.equals(7)) {
         if(type != null) {
            if(param != null) {
               // param is copied before the type switch, so every recognised type carries it; the
               // unknown-type branch replaces it with the raw message text.
               msg.put("param", param);
            }

            // Type names are matched in lowercase, so the case the camera uses does not matter.
            type = type.toString().toLowerCase();
            if(type.equals("fw_upgrade_complete")) {
               msg.put("id", RemoteCamera.NOTIFICATION_FW_UPGRADE_COMPLETE);
            } else if(type.equals("get_file_complete")) {
               msg.put("id", RemoteCamera.NOTIFICATION_GET_FILE_COMPLETE);
            } else if(type.equals("put_file_complete")) {
               msg.put("id", RemoteCamera.NOTIFICATION_PUT_FILE_COMPLETE);
            } else if(type.equals("disconnect_hdmi")) {
               msg.put("id", RemoteCamera.NOTIFICATION_DISCONNECT_HDMI);
            } else if(type.equals("disconnect_shutdown")) {
               msg.put("id", RemoteCamera.NOTIFICATION_DISCONNECT_SHUTDOWN);
            } else if(type.equals("starting_video_record")) {
               // Recording also sets the local mode to video and sends a separate mode-change
               // notification before the recording-start one.
               this.mode = "video";
               HashMap video_rec = new HashMap();
               video_rec.put("id", RemoteCamera.NOTIFICATION_CHANGE_VIDEO_MODE);
               this.camera.notifyCallback(video_rec);
               msg.put("id", RemoteCamera.NOTIFICATION_STARTING_VIDEO_RECORD);
            } else if(type.equals("video_record_complete")) {
               msg.put("id", RemoteCamera.NOTIFICATION_VIDEO_RECORD_COMPLETE);
            } else if(type.equals("photo_taken")) {
               msg.put("id", RemoteCamera.NOTIFICATION_PHOTO_TAKEN);
            } else if(type.equals("continue_capture_start")) {
               msg.put("id", RemoteCamera.NOTIFICATION_CONTINUE_CAPTURE_START);
            } else if(type.equals("continue_capture_stop")) {
               msg.put("id", RemoteCamera.NOTIFICATION_CONTINUE_CAPTURE_STOP);
            } else if(type.equals("continue_burst_start")) {
               msg.put("id", RemoteCamera.NOTIFICATION_CONTINUE_BURST_START);
            } else if(type.equals("continue_burst_complete")) {
               msg.put("id", RemoteCamera.NOTIFICATION_CONTINUE_BURST_COMPLETE);
            } else if(type.equals("low_battery_warning")) {
               msg.put("id", RemoteCamera.NOTIFICATION_LOW_BATTERY_WARNING);
            } else if(type.equals("low_storage_warning")) {
               msg.put("id", RemoteCamera.NOTIFICATION_LOW_STORAGE_WARNING);
            } else if(type.equals("timelapse_video_status")) {
               msg.put("id", RemoteCamera.NOTIFICATION_TIMELAPSE_VIDEO_STATUS);
            } else if(type.equals("timelapse_photo_status")) {
               msg.put("id", RemoteCamera.NOTIFICATION_TIMELAPSE_PHOTO_STATUS);
            } else if(type.equals("camera_connect_to_pc")) {
               msg.put("id", RemoteCamera.NOTIFICATION_CAMERA_CONNECT_TO_PC);
            } else if(type.equals("log_updated")) {
               msg.put("id", RemoteCamera.NOTIFICATION_LOG_UPDATED);
            } else if(type.equals("power_mode_change")) {
               msg.put("id", RemoteCamera.NOTIFICATION_POWER_MODE_CHANGE);
            } else if(type.equals("vf_start")) {
               msg.put("id", RemoteCamera.NOTIFICATION_VF_START);
            } else if(type.equals("vf_stop")) {
               msg.put("id", RemoteCamera.NOTIFICATION_VF_STOP);
            } else if(type.equals("auto_file_delete")) {
               msg.put("id", RemoteCamera.NOTIFICATION_AUTO_FILE_DELETE);
            } else if(type.equals("storage_runout")) {
               msg.put("id", RemoteCamera.NOTIFICATION_STORAGE_RUNOUT);
            } else if(type.equals("storage_io_error")) {
               msg.put("id", RemoteCamera.NOTIFICATION_STORAGE_IO_ERROR);
            } else if(type.equals("low_speed_card")) {
               msg.put("id", RemoteCamera.NOTIFICATION_LOW_SPEED_CARD);
            } else if(type.equals("muxer_index_limit")) {
               msg.put("id", RemoteCamera.NOTIFICATION_REACH_INDEX_LIMIT);
               // Delivers and returns at once; the result is the same single callback that the
               // other cases reach at the end of the method.
               this.camera.notifyCallback(msg);
               return;
            } else if(type.equals("muxer_file_size_limit")) {
               msg.put("id", RemoteCamera.NOTIFICATION_REACH_FILE_LIMIT);
            } else if(type.equals("card_removed")) {
               msg.put("id", RemoteCamera.NOTIFICATION_CARD_REMOVED);
            } else if(type.equals("cannot_issue_piv")) {
               msg.put("id", RemoteCamera.NOTIFICATION_CANNOT_ISSUE_PIV);
            } else {
               // An unknown type is passed on as undefined, with the whole raw JSON text as its
               // param.
               msg.put("id", RemoteCamera.NOTIFICATION_UNDEFINED);
               msg.put("param", strResponse);
               this.camera.notifyCallback(msg);
               return;
            }
         } else {
            // A message without a type is also sent as undefined, carrying the raw text.
            msg.put("id", RemoteCamera.NOTIFICATION_UNDEFINED);
            msg.put("param", strResponse);
         }
      } else if(msg_id.equals(1793)) {
         // No param is attached; sendAck sends the msg_id 1793 reply with rval 0.
         msg.put("id", RemoteCamera.NOTIFICATION_QUERY_SESSION_HOLDER);
      }

      this.camera.notifyCallback(msg);
   }

   // Maps an app setting name back to the name the camera uses.
   private Object toCameraKey(Object name) {
      // Names with no mapping, which is every name before fetchOptions or names such as
      // "zoom_current", are sent unchanged.
      return this.keyMap.get(name) != null?this.keyMap.get(name):name;
   }

   // Maps an app setting value back to the value the camera uses.
   private Object toCameraValue(Object name, Object value) {
      // The lookup key is "name,value", as built in fetchOptions and getSettingInfo. For
      // ("video_quality", "super fine") it returns the camera's original option text, and an
      // unknown pair sends the app value unchanged.
      return this.valueMap.get(name + "," + value) != null?this.valueMap.get(name + "," + value):value;
   }

   // Builds a result map; when fwStatus is set, the camera's rval is translated to an app error code.
   private HashMap buildErrorResponse(Object errObj, boolean fwStatus) {
      HashMap newret = new HashMap();
      Object newErrObj = errObj;
      // With fwStatus false, errObj is stored as is, so callers pass app error codes straight
      // through.
      if(fwStatus) {
         // Only a boxed Integer rval is translated; null or any other type becomes -6. Listed
         // codes are renamed (for example -4 gives -3 and 0 stays 0), and any other integer,
         // positive ones included, becomes -1.
         if(errObj != null && errObj.getClass().getName().equals("java.lang.Integer")) {
            switch(((Integer)errObj).intValue()) {
            case -30:
               newErrObj = -15;
               break;
            case -29:
               newErrObj = -22;
               break;
            case -28:
               newErrObj = -21;
               break;
            case -27:
               newErrObj = -19;
               break;
            case -26:
               newErrObj = -12;
               break;
            case -25:
            case -24:
            case -15:
            case -14:
            case -13:
            case -9:
            case -7:
               newErrObj = -5;
               break;
            case -23:
               newErrObj = -2;
               break;
            case -22:
            case -21:
               newErrObj = -13;
               break;
            case -20:
               newErrObj = -25;
               break;
            case -19:
            case -17:
               newErrObj = -9;
               break;
            case -18:
               newErrObj = -10;
               break;
            case -16:
               newErrObj = -17;
               break;
            case -12:
               newErrObj = -18;
               break;
            case -8:
               newErrObj = -4;
               break;
            case -5:
               newErrObj = -8;
               break;
            case -4:
               newErrObj = -3;
               break;
            case -3:
               newErrObj = -7;
               break;
            case 0:
               newErrObj = 0;
               break;
            default:
               newErrObj = -1;
            }
         } else {
            newErrObj = -6;
         }
      }

      newret.put("error", newErrObj);
      return newret;
   }

   /**
    * Always waits for the matching reply; it locks the same monitor as sendCommand and
    * readResponse, so commands from different threads are handled one at a time.
    */
   synchronized HashMap sendRequest(String cp, boolean reconnect) {
      return this.sendCommand(cp, reconnect, true);
   }

   private HashMap fetchOptions() {
      // Clearing first also empties the transfer queue and resets mode, so any transfers already
      // queued are dropped.
      this.clearCaches();
      // The reply's param is expected to be a JSON array of single-key objects, each mapping a
      // camera setting name to its current value.
      HashMap response = this.sendRequest(String.format("{ \"token\": %d, \"msg_id\": 3 }", this.connection.timeout), false);
      if(response.get("error").equals(0)) {
         Object rval = response.get("rval");
         if(rval != null && rval.equals(0)) {
            Object options = response.get("param");
            if(options != null) {
               try {
                  JSONArray op = new JSONArray(options.toString());
                  // Adds an {"app_status": value} entry so the status is processed even when the
                  // list omits it. If that read fails, its param is null, org.json's put with a
                  // null value leaves the object empty, and the length check below skips it.
                  op.put((new JSONObject()).put("app_status", this.getSetting("app_status").get("param")));
                  FNLog.i("Amba3Control", "jOptions: " + op.toString());
                  Object curStatus = null;
                  Object streamType = null;
                  Object photoTimeLapse = null;

                  for(int idx = 0; idx < op.length(); ++idx) {
                     JSONObject iCap = op.optJSONObject(idx);
                     if(iCap != null && iCap.length() > 0) {
                        // Only the first key of each object is used.
                        Object key = iCap.names().get(0);
                        Object keyAlias = this.normalizeKey(key);
                        if(keyAlias.equals("status")) {
                           curStatus = iCap.get(key.toString());
                           // This test comes down to: "capture" gives photo, and any other status,
                           // including "record" and "idle", gives video.
                           if(!curStatus.equals("record") && curStatus.equals("capture")) {
                              this.mode = "photo";
                           } else {
                              this.mode = "video";
                           }
                        } else if(keyAlias.equals("stream_type")) {
                           streamType = iCap.get(key.toString());
                        } else if(keyAlias.equals("photo_timelapse")) {
                           photoTimeLapse = iCap.get(key.toString());
                        }

                        // The driver id is mapped straight away, without asking the camera for its
                        // options.
                        if(keyAlias.equals("driverid")) {
                           this.keyMap.put(keyAlias.toString(), key);
                        } else {
                           HashMap responses;
                           if(key.equals("app_status")) {
                              // The canned status info has "param" and "permission" but no
                              // "options" key, so no status mapping is recorded here;
                              // getStatusSnapshot adds one later.
                              responses = this.getSettingInfo("status");
                           } else {
                              // Asks for the option list and permission of the camera's own
                              // setting name; a failed request returns a map without those fields,
                              // so the setting is left out.
                              responses = this.sendRequest(String.format("{ \"token\": %d, \"msg_id\": 9, \"param\": \"%s\" }", this.connection.timeout, key), false);
                           }

                           Object permi = responses.get("options");
                           Object permission = responses.get("permission");
                           // A setting is added to keyMap only when both fields are present and
                           // options were found, either in the array or, for status, in a
                           // ";"-separated permission string.
                           if(permi != null && permission != null) {
                              try {
                                 JSONArray jPermi = new JSONArray(permi.toString());
                                 if(jPermi.length() > 0) {
                                    for(int j = 0; j < jPermi.length(); ++j) {
                                       Object oObj = jPermi.get(j);
                                       // Each camera option is stored under its normalised form,
                                       // so setting the app value later sends the camera's exact
                                       // text back.
                                       this.valueMap.put(keyAlias.toString() + "," + this.normalizeValue(keyAlias, oObj).toString(), oObj);
                                    }

                                    this.keyMap.put(keyAlias.toString(), key);
                                 } else if(keyAlias.equals("status") && permission.toString().contains(";")) {
                                    String[] values = permission.toString().split(";");
                                    if(values.length > 0) {
                                       for(String str : values) {
                                          this.valueMap.put(keyAlias.toString() + "," + this.normalizeValue(keyAlias, str).toString(), str);
                                       }

                                       this.keyMap.put(keyAlias.toString(), key);
                                    }
                                 }
                              } catch (Exception e) {
                                 // A bad option list for one setting is logged and skipped; the
                                 // loop moves on to the next setting.
                                 e.printStackTrace();
                              }
                           }
                        }
                     }
                  }

                  // The adjustments below run only when a status was read; curStatus is the raw
                  // camera value, so a status such as "vf" does not count as idle.
                  if(curStatus != null) {
                     boolean idle = curStatus.equals("idle");
                     if(this.previewEnabled) {
                        // While the camera is recording or capturing, nothing is changed.
                        // Otherwise a non-rtsp stream type is switched to rtsp and photo timelapse
                        // is switched off, with the current mode stopped first if the camera is
                        // not idle.
                        if(!curStatus.equals("record") && !curStatus.equals("capture")) {
                           if(streamType != null && !streamType.equals("rtsp") && this.keyMap.containsKey("stream_type")) {
                              if(!idle) {
                                 response = this.stopCurrentMode();
                                 if(!response.get("error").equals(0)) {
                                    return response;
                                 }

                                 idle = true;
                              }

                              // preserveStatus false keeps setSetting from stopping or
                              // force-stopping on its own; its result is ignored.
                              this.setSetting("stream_type", "rtsp", false);
                           }

                           if(photoTimeLapse != null && !photoTimeLapse.equals("off") && this.keyMap.containsKey("photo_timelapse")) {
                              if(!idle) {
                                 response = this.stopCurrentMode();
                                 if(!response.get("error").equals(0)) {
                                    return response;
                                 }

                                 idle = true;
                              }

                              this.setSetting("photo_timelapse", "off", false);
                           }

                           // idle is true here either from the start or after a successful stop,
                           // and then forceStop is sent.
                           if(idle) {
                              response = this.forceStop();
                              if(!response.get("error").equals(0)) {
                                 return response;
                              }
                           }
                        }
                     } else {
                        // Without preview, any non-idle status, including record and capture, is
                        // stopped first.
                        if(!idle) {
                           response = this.stopCurrentMode();
                           if(!response.get("error").equals(0)) {
                              return response;
                           }
                        }

                        // The stream type is set to none only when the status read before the stop
                        // was neither record nor capture.
                        if(!curStatus.equals("record") && !curStatus.equals("capture") && streamType != null && !streamType.equals("none") && this.keyMap.containsKey("stream_type")) {
                           this.setSetting("stream_type", "none", false);
                        }
                     }
                  }

                  // Success carries only error 0; the session info is returned by connect.
                  return this.buildErrorResponse(0, false);
               } catch (JSONException e) {
                  e.printStackTrace();
               }
            }

            // Reached when param is missing or the list is not valid JSON.
            return this.buildErrorResponse(RemoteCamera.ERROR_RECEIVED_COMMAND_ERROR, false);
         }

         // A non-zero camera rval is translated into the app's error code.
         response = this.buildErrorResponse(rval, true);
      }

      return response;
   }

   /**
    * Shared by connect, disconnect and fetchOptions. It leaves currentTask, pendingResponses and
    * responseBuffer untouched.
    */
   private void clearCaches() {
      this.keyMap.clear();
      this.valueMap.clear();
      this.transferTasks.clear();
      this.transferQueue.clear();
      this.mode = null;
   }

   // Starts the queued transfer with the lowest priority value, or closes the data socket when nothing is queued.
   final void startNextTransfer() {
      // Does nothing while a task is running, so at most one download thread is started from here
      // at a time.
      if(this.currentTask == null) {
         synchronized(this.transferQueue) {
            // Chooses the lowest priority value; with equal values the earliest key in the queue
            // wins, because only a strictly smaller value replaces the current choice.
            for(Object key : this.transferQueue) {
               DownloadTask2 task = (DownloadTask2)this.transferTasks.get(key);
               if(this.currentTask == null) {
                  this.currentTask = task;
               } else if(task.priority < this.currentTask.priority) {
                  this.currentTask = task;
               }
            }

            if(this.currentTask != null) {
               this.downloadThread = new DownloadThread2(this, this.currentTask);
               this.downloadThread.start();
            } else if(this.socket != null) {
               try {
                  this.socketInput.close();
               } catch (IOException e) {
                  e.printStackTrace();
               }

               this.socketInput = null;

               try {
                  this.socket.close();
               } catch (IOException e) {
                  e.printStackTrace();
               }

               this.socket = null;
            }
         }
      }
   }

   private void startListening() {
      // Called only after a successful connect; the flag stops a second poller thread from being
      // created while it is set.
      if(!this.listening) {
         this.listening = true;
         (new Thread(new NotificationPoller(this))).start();
      }

   }

   protected HashMap getLiveStreamUrl() {
      if(!this.disconnected && this.camera.ipAddress != null) {
         HashMap result = this.buildErrorResponse(0, false);
         result.put("param", "rtsp://" + this.camera.ipAddress + "/live");
         return result;
      } else {
         return this.buildErrorResponse(RemoteCamera.ERROR_INVALID_TOKEN, false);
      }
   }

   protected HashMap getSetting(String type) {
      Object param;
      Object rval;
      HashMap map;
      HashMap result;
      if(type.equals("mode")) {
         // "mode" is not a camera setting; it is worked out from the status read here.
         map = this.getSetting("status");
         if(map.get("error").equals(0)) {
            param = map.get("param");
            if(param != null) {
               // Playback mode is kept whatever the status. Otherwise record gives video and
               // capture gives photo, and other statuses leave mode unchanged.
               if(!"playback".equals(this.mode)) {
                  if(param.equals("record")) {
                     this.mode = "video";
                  } else if(param.equals("capture")) {
                     this.mode = "photo";
                  }
               }

               result = this.buildErrorResponse(0, false);
               result.put("type", type);
               // param is this.mode, which can still be null if no status has set it since the
               // last clearCaches.
               result.put("param", this.mode);
               return result;
            } else {
               return this.buildErrorResponse(RemoteCamera.ERROR_RECEIVED_COMMAND_ERROR, false);
            }
         } else {
            return map;
         }
      } else if(type.equals("zoom_max")) {
         // Zoom values come from msg_id 15 with type "max" or "current", and the camera's param is
         // passed through without normalisation.
         map = this.sendRequest(String.format("{ \"token\": %d, \"msg_id\": 15, \"type\": \"%s\" }", this.connection.timeout, "max"), false);
         if(map.get("error").equals(0)) {
            rval = map.get("rval");
            if(rval != null && rval.equals(0)) {
               param = map.get("param");
               if(param != null) {
                  result = this.buildErrorResponse(0, false);
                  result.put("type", type);
                  result.put("param", param);
                  return result;
               } else {
                  return this.buildErrorResponse(RemoteCamera.ERROR_RECEIVED_COMMAND_ERROR, false);
               }
            } else {
               return this.buildErrorResponse(rval, true);
            }
         } else {
            return map;
         }
      } else if(type.equals("zoom_current")) {
         map = this.sendRequest(String.format("{ \"token\": %d, \"msg_id\": 15, \"type\": \"%s\" }", this.connection.timeout, "current"), false);
         if(map.get("error").equals(0)) {
            rval = map.get("rval");
            if(rval != null && rval.equals(0)) {
               param = map.get("param");
               if(param != null) {
                  result = this.buildErrorResponse(0, false);
                  result.put("type", type);
                  result.put("param", param);
                  return result;
               } else {
                  return this.buildErrorResponse(RemoteCamera.ERROR_RECEIVED_COMMAND_ERROR, false);
               }
            } else {
               return this.buildErrorResponse(rval, true);
            }
         } else {
            return map;
         }
      } else if(type.equals("camera_free")) {
         map = this.getFreeSpace();
         if(map.get("error").equals(0)) {
            param = map.get("param");
            if(param != null) {
               result = this.buildErrorResponse(0, false);
               result.put("type", type);
               // Free space from getFreeSpace is multiplied by 1024 and returned as a string, so
               // "2048" becomes "2097152".
               result.put("param", "" + Long.parseLong(param.toString()) * 1024L);
               return result;
            } else {
               return this.buildErrorResponse(RemoteCamera.ERROR_RECEIVED_COMMAND_ERROR, false);
            }
         } else {
            return map;
         }
      } else {
         // Translates the app name to the camera name, then the reply value back to app form. For
         // "photo_quality", a camera value "S.Fine" comes back as "super fine".
         param = this.toCameraKey(type);
         map = this.sendRequest(String.format("{ \"token\": %d, \"msg_id\": 1, \"type\": \"%s\" }", this.connection.timeout, param), false);
         if(map.get("error").equals(0)) {
            rval = map.get("rval");
            if(rval != null && rval.equals(0)) {
               result = this.buildErrorResponse(0, false);
               result.put("type", type);
               result.put("param", this.normalizeValue(type, map.get("param")));
               return result;
            } else {
               return this.buildErrorResponse(rval, true);
            }
         } else {
            return map;
         }
      }
   }

   protected HashMap readFileChunk(String dir, long offset, long size) {
      // App file names contain "AAB." where the camera's names contain "AB.", the reverse of
      // listFiles, so the name is changed back before sending.
      dir = dir.replace("AAB.", "AB.");
      // Asks for fetch_size bytes starting at offset; on success the reply is returned without
      // rval and msg_id but still carries error 0.
      HashMap response = this.sendRequest(String.format("{ \"token\": %d, \"msg_id\": 1285, \"param\": \"%s\", \"offset\": %d, \"fetch_size\": %d }", this.connection.timeout, dir, offset, size), false);
      if(response.get("error").equals(0)) {
         Object rval = response.get("rval");
         if(rval != null && rval.equals(0)) {
            response.remove("rval");
            response.remove("msg_id");
         } else {
            response = this.buildErrorResponse(rval, true);
         }

         return response;
      } else {
         return response;
      }
   }

   protected HashMap setSetting(String type, String value) {
      // Defaults to preserveStatus true, so the camera is stopped before the change and, with
      // preview on, force-stopped after it.
      return this.setSetting(type, value, true);
   }

   protected HashMap setSetting(String type, String value, boolean preserveStatus) {
      HashMap map;
      HashMap result;
      // Setting the mode sends no command; it only changes this.mode. Video is refused while the
      // camera is capturing and photo while it is recording, and playback is always accepted.
      if(type.equals("mode")) {
         map = this.getSetting("status");
         if(map.get("error").equals(0)) {
            result = this.buildErrorResponse(0, false);
            result.put("type", type);
            if(value.equals("video")) {
               if(!map.get("param").equals("capture")) {
                  this.mode = value;
                  return result;
               } else {
                  return this.buildErrorResponse(RemoteCamera.ERROR_SYSTEM_BUSY, false);
               }
            } else if(value.equals("photo")) {
               if(!map.get("param").equals("record")) {
                  this.mode = value;
                  return result;
               } else {
                  return this.buildErrorResponse(RemoteCamera.ERROR_SYSTEM_BUSY, false);
               }
            } else if(value.equals("playback")) {
               this.mode = value;
               return result;
            } else {
               return this.buildErrorResponse(RemoteCamera.ERROR_SEND_COMMAND_ERROR, false);
            }
         } else {
            return map;
         }
      } else if(!type.equals("zoom_max") && !type.equals("camera_free")) {
         String command;
         if(type.equals("zoom_current")) {
            // Zoom uses msg_id 14 with type "fast" and is applied without stopping the current
            // mode.
            command = String.format("{ \"token\": %d, \"msg_id\": 14, \"type\": \"%s\", \"param\": \"%s\" }", this.connection.timeout, "fast", value);
            map = this.sendRequest(command, false);
         } else if(type.equals("camera_reset")) {
            if(preserveStatus) {
               result = this.stopCurrentMode();
               if(!result.get("error").equals(0)) {
                  return result;
               }
            }

            // A reset always sends "on", whatever value is passed, and is not followed by
            // forceStop.
            command = String.format("{ \"token\": %d, \"msg_id\": 2, \"type\": \"%s\", \"param\": \"%s\" }", this.connection.timeout, this.toCameraKey(type), "on");
            map = this.sendRequest(command, false);
         } else {
            if(preserveStatus) {
               result = this.stopCurrentMode();
               if(!result.get("error").equals(0)) {
                  return result;
               }
            }

            // Both the name and the value are translated to the camera's forms before sending.
            map = this.sendRequest(String.format("{ \"token\": %d, \"msg_id\": 2, \"type\": \"%s\", \"param\": \"%s\" }", this.connection.timeout, this.toCameraKey(type), this.toCameraValue(type, value)), false);
            // forceStop runs after the set command, whatever that command's result, and its error
            // is returned ahead of the set's result.
            if(preserveStatus && this.previewEnabled) {
               result = this.forceStop();
               if(!result.get("error").equals(0)) {
                  return result;
               }
            }
         }

         // Success carries only error 0 and the setting's type.
         if(map.get("error").equals(0)) {
            Object rval = map.get("rval");
            if(rval != null && rval.equals(0)) {
               result = this.buildErrorResponse(0, false);
               result.put("type", type);
               return result;
            } else {
               return this.buildErrorResponse(rval, true);
            }
         } else {
            return map;
         }
      } else {
         return this.buildErrorResponse(RemoteCamera.ERROR_SEND_COMMAND_ERROR, false);
      }
   }

   protected HashMap connect(boolean reset) {
      // reset is stored as previewEnabled, and the connection is marked down until a session is
      // confirmed.
      this.previewEnabled = reset;
      this.disconnected = true;
      this.clearCaches();

      try {
         this.responseBuffer = "";
         this.pendingResponses.clear();
         // A session cached by an earlier connect is reused without a new handshake; only a12
         // sessions have their options fetched again.
         if(this.connection.responses != null) {
            this.disconnected = false;
            HashMap info = this.connection.responses;
            if(info.get("chip").toString().toLowerCase().equals("a12")) {
               if(!info.containsKey("api_ver")) {
                  info.put("api_ver", "3.0.0");
               }

               if(!info.containsKey("model")) {
                  info.put("model", "Ambarella A12");
               }

               if(!info.containsKey("brand")) {
                  info.put("brand", "Ambarella");
               }

               if(!info.containsKey("sec_postfix")) {
                  info.put("sec_postfix", "B");
               }

               // The root is made from the leading components that media_folder and event_folder
               // share. "/tmp/SD0/DCIM" and "/tmp/SD0/EVENT" give "/tmp/SD0/". Components are
               // compared position by position without stopping at the first mismatch, so "/a/x/c"
               // and "/a/y/c" give "/a/c/".
               String mediaFolder = (String)info.get("media_folder");
               String eventFolder = (String)info.get("event_folder");
               if(mediaFolder != null && eventFolder != null) {
                  String[] rootSplit = mediaFolder.split("/");
                  String[] cameraSplit = eventFolder.split("/");
                  int mediaLen = rootSplit.length > cameraSplit.length?cameraSplit.length:rootSplit.length;
                  String root = "/";

                  for(int cnt = 0; cnt < mediaLen; ++cnt) {
                     if(!rootSplit[cnt].equals("") && rootSplit[cnt].equals(cameraSplit[cnt])) {
                        root = root + rootSplit[cnt] + "/";
                     }
                  }

                  this.rootPath = root;
                  info.put("root_path", root);
               } else {
                  // Used when either folder is not reported.
                  this.rootPath = "/tmp/fuse_d/";
                  info.put("root_path", "/tmp/fuse_d/");
               }

               // If fetching options fails, the session is torn down with disconnect(true) and the
               // failure map is returned in place of the info.
               HashMap result = this.fetchOptions();
               if(result.get("error").equals(Integer.valueOf(0))) {
                  this.startListening();
                  return info;
               } else {
                  this.disconnect(true);
                  return result;
               }
            } else {
               // For any other chip the cache is dropped, so the next connect does a full
               // handshake, but this call still returns the old info.
               this.connection.responses = null;
               return info;
            }
         } else {
            // The token is set to -1 and bytes already waiting are skipped, so stale replies
            // cannot be taken as the handshake answer.
            this.connection.timeout = Integer.valueOf(-1);
            if(this.connection.input != null) {
               this.connection.input.skip(this.connection.input.available());
               // The handshake is sent with token 0 and reconnect true, because disconnected is
               // still set; its param becomes the session token kept in connection.timeout.
               HashMap response = this.sendRequest("{ \"token\": 0, \"msg_id\": 257 }", true);
               if(response.get("error").equals(Integer.valueOf(0))) {
                  Object rval = response.get("rval");
                  Object param = response.get("param");
                  if(rval != null && rval.equals(Integer.valueOf(0)) && param != null) {
                     this.disconnected = false;
                     this.connection.timeout = (Integer)param;
                     // Asks for session info with the new token. A failed request's map carries no
                     // rval, so it ends at ERROR_NOT_SUPPORT below.
                     response = this.sendRequest(String.format("{ \"token\": %d, \"msg_id\": 11 }", new Object[]{this.connection.timeout}), false);
                     rval = response.get("rval");
                     if(rval != null && rval.equals(Integer.valueOf(0))) {
                        response.remove("rval");
                        response.remove("msg_id");
                        response.put("error", Integer.valueOf(0));
                        if(!response.containsKey("chip")) {
                           // When the camera reports no chip, it is treated as "A12" and takes the
                           // branch below.
                           response.put("chip", "A12");
                        }

                        // Cached before fetchOptions runs, so a later connect takes the reuse
                        // branch above.
                        this.connection.responses = response;
                        if(response.get("chip").toString().toLowerCase().equals("a12")) {
                           if(!response.containsKey("api_ver")) {
                              response.put("api_ver", "3.0.0");
                           }

                           if(!response.containsKey("model")) {
                              response.put("model", "Ambarella A7L");
                           }

                           if(!response.containsKey("brand")) {
                              response.put("brand", "Ambarella");
                           }

                           if(!response.containsKey("sec_postfix")) {
                              response.put("sec_postfix", "B");
                           }

                           String mediaFolder = (String)response.get("media_folder");
                           String eventFolder = (String)response.get("event_folder");
                           // Same common-prefix root computation as in the reuse branch.
                           if(mediaFolder != null && eventFolder != null) {
                              String root = "/";
                              String[] split1 = mediaFolder.split("/");
                              String[] split2 = eventFolder.split("/");
                              int len = split1.length > split2.length?split2.length:split1.length;

                              for(int i = 0; i < len; ++i) {
                                 if(!split1[i].equals("") && split1[i].equals(split2[i])) {
                                    root = root + split1[i] + "/";
                                 }
                              }

                              this.rootPath = root;
                              response.put("root_path", root);
                           } else {
                              this.rootPath = "/tmp/fuse_d/";
                              response.put("root_path", "/tmp/fuse_d/");
                           }

                           HashMap result = this.fetchOptions();
                           if(result.get("error").equals(Integer.valueOf(0))) {
                              this.startListening();
                              return response;
                           } else {
                              this.disconnect(true);
                              return result;
                           }
                        }
                     }
                  }
               }
            }
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      // Reached when there is no input stream, the handshake or info request fails, the chip is
      // not a12, or skipping the stale bytes throws.
      return this.buildErrorResponse(RemoteCamera.ERROR_NOT_SUPPORT, false);
   }

   /**
    * Queues the " s" variant of fileName. The call is ignored while that same file's " s" task is
    * the current one. first moves the entry to the front. Otherwise the entry is appended
    * only once, but the stored task is always replaced, so the latest priority and target apply.
    */
   protected void queueFileTransfer(String tag, File destFile, String fileName, boolean first, int priority) {
      // Same "AAB." to "AB." conversion as the other file methods, so the queue key uses the
      // camera's name.
      fileName = fileName.replace("AAB.", "AB.");
      synchronized(this.transferQueue) {
         if(this.currentTask == null || !this.currentTask.key.equals(fileName) || !this.currentTask.flag) {
            if(first) {
               this.transferQueue.remove(fileName + " s");
               this.transferQueue.add(0, fileName + " s");
            } else if(!this.transferQueue.contains(fileName + " s")) {
               this.transferQueue.add(fileName + " s");
            }

            // Called under the queue lock; the task starts at once only if no other task is
            // running.
            this.transferTasks.put(fileName + " s", new DownloadTask2(this, true, tag, destFile, fileName, priority, false));
            this.startNextTransfer();
         }

      }
   }

   protected void queueFileTransfer(String tag, File destFile, String fileName, boolean first, int priority, boolean resume) {
      // Plain-key counterpart of the overload above; resume is passed to the new task.
      fileName = fileName.replace("AAB.", "AB.");
      synchronized(this.transferQueue) {
         // Skipped only while this file's plain (flag false) task is running; a running " s" task
         // for the same file does not block it.
         if(this.currentTask == null || !this.currentTask.key.equals(fileName) || this.currentTask.flag) {
            if(first) {
               this.transferQueue.remove(fileName);
               this.transferQueue.add(0, fileName);
            } else if(!this.transferQueue.contains(fileName)) {
               this.transferQueue.add(fileName);
            }

            this.transferTasks.put(fileName, new DownloadTask2(this, false, tag, destFile, fileName, priority, resume));
            this.startNextTransfer();
         }

      }
   }

   /**
    * With null, it cancels the running task only if it is a plain one, then removes every key not
    * ending in " s". With a path, it cancels and removes only that plain key. currentTask itself
    * is not cleared here.
    */
   protected void cancelTransfer(String path, boolean force) {
      synchronized(this.transferQueue) {
         if(path == null) {
            if(this.currentTask != null && !this.currentTask.flag && this.downloadThread != null) {
               this.downloadThread.cancel(force);
            }

            for(int n = 0; n < this.transferQueue.size(); ++n) {
               String p = (String)this.transferQueue.get(n);
               // Keeps any key ending in " s". The index steps back after each removal so no entry
               // is skipped.
               if(!p.endsWith(" s")) {
                  this.transferQueue.remove(n);
                  this.transferTasks.remove(p);
                  --n;
               }
            }
         } else {
            // The name is converted back to the camera's form, matching the key used by
            // queueFileTransfer.
            path = path.replace("AAB.", "AB.");
            if(this.currentTask != null && this.currentTask.key.equals(path) && !this.currentTask.flag && this.downloadThread != null) {
               this.downloadThread.cancel(force);
            }

            // Removes the entry even when it was the running task, whose cancel was requested
            // above.
            this.transferQueue.remove(path);
            this.transferTasks.remove(path);
         }

      }
   }

   protected HashMap forceStop() {
      try {
         // Waits 100 ms before sending; an interrupt is logged and the command is sent anyway.
         Thread.sleep(100L);
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Sends msg_id 259 with "none_force"; only the translated rval is returned.
      HashMap response = this.sendRequest(String.format("{ \"token\": %d, \"msg_id\": 259, \"param\": \"none_force\" }", this.connection.timeout), false);
      return response.get("error").equals(0)?this.buildErrorResponse(response.get("rval"), true):response;
   }

   /**
    * Returns "param" as a ";"-terminated list of app values and a "permission" string. status and
    * mode are canned answers, and zoom, driverid and camera_free wrap the current value as a
    * single entry.
    */
   protected HashMap getSettingInfo(String type) {
      HashMap map;
      HashMap result;
      Object value;
      if(type.equals("status")) {
         map = this.buildErrorResponse(0, false);
         map.put("type", type);
         map.put("param", "idle;record;capture;");
         map.put("permission", "readonly");
         return map;
      } else if(type.equals("mode")) {
         map = this.buildErrorResponse(0, false);
         map.put("type", type);
         map.put("param", "video;photo;playback;");
         map.put("permission", "settable");
         return map;
      } else if(type.equals("zoom_max")) {
         map = this.getSetting("zoom_max");
         if(map.get("error").equals(0)) {
            value = map.get("param");
            result = this.buildErrorResponse(0, false);
            result.put("type", type);
            result.put("param", value != null?value:"");
            result.put("permission", "readonly");
            return result;
         } else {
            return map;
         }
      } else if(type.equals("zoom_current")) {
         map = this.getSetting("zoom_current");
         if(map.get("error").equals(0)) {
            value = map.get("param");
            result = this.buildErrorResponse(0, false);
            result.put("type", type);
            result.put("param", value != null?value:"");
            result.put("permission", "settable");
            return result;
         } else {
            return map;
         }
      } else if(type.equals("driverid")) {
         map = this.getSetting("driverid");
         if(map.get("error").equals(0)) {
            value = map.get("param");
            result = this.buildErrorResponse(0, false);
            result.put("type", type);
            result.put("param", value != null?value:"");
            result.put("permission", "settable");
            return result;
         } else {
            return map;
         }
      } else if(type.equals("camera_free")) {
         map = this.getSetting("camera_free");
         if(map.get("error").equals(0)) {
            value = map.get("param");
            result = this.buildErrorResponse(0, false);
            result.put("type", type);
            result.put("param", value != null?value:"");
            result.put("permission", "readonly");
            return result;
         } else {
            return map;
         }
      } else {
         // Other settings take their options from msg_id 9; each option except "" and "vf" is
         // normalised and appended with ";", and valueMap is updated. For photo_quality options
         // ["S.Fine","Fine"], param becomes "super fine;fine;".
         map = this.sendRequest(String.format("{ \"token\": %d, \"msg_id\": 9, \"param\": \"%s\" }", this.connection.timeout, this.toCameraKey(type)), false);
         if(map.get("error").equals(0)) {
            Object error = map.get("rval");
            if(error != null && error.equals(0)) {
               try {
                  Object options = map.get("options");
                  Object permission = map.get("permission");
                  if(options != null && permission != null) {
                     JSONArray jOptions = new JSONArray(options.toString());
                     String paramList = "";
                     boolean readOnly = false;
                     if(jOptions.length() > 0) {
                        for(int idx = 0; idx < jOptions.length(); ++idx) {
                           Object iCam = jOptions.get(idx);
                           if(!iCam.equals("") && !iCam.equals("vf")) {
                              Object itemVal = this.normalizeValue(type, iCam);
                              paramList = paramList + itemVal + ";";
                              this.valueMap.put(type + "," + itemVal, iCam);
                           }
                        }
                     } else if(type.equals("status") && permission.toString().contains(";")) {
                        String[] values = permission.toString().split(";");
                        if(values.length > 0) {
                           for(String str : values) {
                              if(!str.equals("") && !str.equals("vf")) {
                                 Object itemVal = this.normalizeValue(type, str);
                                 paramList = paramList + itemVal + ";";
                                 this.valueMap.put(type + "," + itemVal, str);
                              }
                           }
                        }

                        readOnly = true;
                     }

                     result = this.buildErrorResponse(0, false);
                     result.put("type", type);
                     result.put("param", paramList);
                     // The camera's permission is passed on unchanged unless the values came from
                     // a ";"-separated permission string, which is reported as readonly.
                     result.put("permission", readOnly?"readonly":permission);
                     return result;
                  }
               } catch (JSONException e) {
                  e.printStackTrace();
               }

               // Reached when options or permission is missing or the list is not valid JSON.
               return this.buildErrorResponse(RemoteCamera.ERROR_RECEIVED_COMMAND_ERROR, false);
            } else {
               return this.buildErrorResponse(error, true);
            }
         }

         return map;
      }
   }

   protected HashMap setFileProperty(String file, String property) {
      file = file.replace("AAB.", "AB.");
      // Sends the file, in the camera's naming, with property as the type; on success the reply is
      // returned without rval and msg_id.
      HashMap response = this.sendRequest(String.format("{ \"token\": %d, \"msg_id\": 1025, \"param\": \"%s\", \"type\": \"%s\" }", this.connection.timeout, file, property), false);
      if(response.get("error").equals(0)) {
         Object rval = response.get("rval");
         if(rval != null && rval.equals(0)) {
            response.remove("rval");
            response.remove("msg_id");
         } else {
            response = this.buildErrorResponse(rval, true);
         }

         return response;
      } else {
         return response;
      }
   }

   protected HashMap disconnect(boolean reset) {
      // Setting the flag first makes every later non-reconnect command fail until the next
      // connect. Plain transfers are then cancelled without force, " s" entries are dropped, and
      // caches are cleared; connection.responses is kept.
      this.disconnected = true;
      this.cancelTransfer(null, false);
      this.cancelPendingTransfer(null);
      this.clearCaches();
      if(reset) {
         // The two reset commands go out with reconnect true, since the flag above would otherwise
         // refuse them; the first is the same msg_id 260 that stopCurrentMode sends.
         HashMap response = this.sendRequest(String.format("{ \"token\": %d, \"msg_id\": 260 }", this.connection.timeout), true);
         if(!response.get("error").equals(0)) {
            return response;
         }

         response = this.sendRequest(String.format("{ \"token\": %d, \"msg_id\": 258 }", this.connection.timeout), true);
         return response.get("error").equals(0)?this.buildErrorResponse(response.get("rval"), true):response;
      } else {
         return this.buildErrorResponse(0, false);
      }
   }

   protected HashMap stopCurrentMode() {
      // Only the translated rval is returned; reply fields such as param are dropped.
      HashMap response = this.sendRequest(String.format("{ \"token\": %d, \"msg_id\": 260 }", this.connection.timeout), false);
      return response.get("error").equals(0)?this.buildErrorResponse(response.get("rval"), true):response;
   }

   protected HashMap listFiles(String directory_structure) {
      // " -D -S" is added after the directory before it is sent.
      HashMap response = this.sendRequest(String.format("{ \"token\": %d, \"msg_id\": 1282, \"param\": \"%s\" }", this.connection.timeout, directory_structure + " -D -S"), false);
      if(response.get("error").equals(0)) {
         Object rval = response.get("rval");
         Object listing = response.get("listing");
         if(rval != null && rval.equals(0)) {
            response = this.buildErrorResponse(0, false);

            try {
               // listing is an array of single-key objects, file name to size text. The result
               // maps each name, with "AB." changed to "AAB.", to its size with " bytes" removed:
               // "clipAB.mp4": "2048 bytes" becomes "clipAAB.mp4": "2048". The map also holds
               // "error".
               JSONArray entries = new JSONArray(listing.toString());

               for(int i = 0; i < entries.length(); ++i) {
                  JSONObject record = entries.getJSONObject(i);
                  String key = record.names().optString(0);
                  String value = record.getString(key);
                  value = value.replace(" bytes", "");
                  if(key != null) {
                     key = key.replace("AB.", "AAB.");
                  }

                  response.put(key, value);
               }

               return response;
            } catch (JSONException e) {
               e.printStackTrace();
               response = this.buildErrorResponse(RemoteCamera.ERROR_RECEIVED_COMMAND_ERROR, false);
               return response;
            }
         } else {
            response = this.buildErrorResponse(rval, true);
            return response;
         }
      } else {
         return response;
      }
   }

   protected HashMap startRecord() {
      // Only the translated rval is returned.
      HashMap response = this.sendRequest(String.format("{ \"token\": %d, \"msg_id\": 513 }", this.connection.timeout), false);
      return response.get("error").equals(0)?this.buildErrorResponse(response.get("rval"), true):response;
   }

   protected HashMap deleteFile(String file) {
      file = file.replace("AAB.", "AB.");
      HashMap response = this.sendRequest(String.format("{ \"token\": %d, \"msg_id\": 1281, \"param\": \"%s\" }", this.connection.timeout, file), false);
      // Only the translated error is returned, not the reply's other fields.
      return response.get("error").equals(0)?this.buildErrorResponse(response.get("rval"), true):response;
   }

   protected HashMap stopRecord() {
      HashMap response = this.sendRequest(String.format("{ \"token\": %d, \"msg_id\": 514 }", this.connection.timeout), false);
      if(response.get("error").equals(0)) {
         Object rval = response.get("rval");
         Object param = response.get("param");
         if(rval != null && rval.equals(0)) {
            response = this.buildErrorResponse(0, false);
            if(param != null) {
               // The camera path is made local: "C:\" is replaced with rootPath, backslashes
               // become slashes, and "AB." becomes "AAB.". With rootPath "/tmp/SD0/",
               // "C:\DCIM\clipAB.MP4" becomes "/tmp/SD0/DCIM/clipAAB.MP4". Without a rootPath,
               // param is returned unchanged.
               response.put("param", this.rootPath != null?((String)param).replace("C:\\", this.rootPath).replace("\\", "/").replace("AB.", "AAB."):param);
            }

            return response;
         } else {
            return this.buildErrorResponse(rval, true);
         }
      } else {
         return response;
      }
   }

   protected HashMap getMediaInfo(String file) {
      file = file.replace("AAB.", "AB.");
      // On success the reply is returned without rval and msg_id, with error 0 added by
      // readResponse.
      HashMap response = this.sendRequest(String.format("{ \"token\": %d, \"msg_id\": 1026, \"param\": \"%s\" }", this.connection.timeout, file), false);
      if(response.get("error").equals(0)) {
         Object rval = response.get("rval");
         if(rval != null && rval.equals(0)) {
            response.remove("rval");
            response.remove("msg_id");
         } else {
            response = this.buildErrorResponse(rval, true);
         }

         return response;
      } else {
         return response;
      }
   }

   protected HashMap getRecordTime() {
      // On success only param is kept, next to error 0.
      HashMap response = this.sendRequest(String.format("{ \"token\": %d, \"msg_id\": 515 }", this.connection.timeout), false);
      if(response.get("error").equals(0)) {
         Object rval = response.get("rval");
         if(rval != null && rval.equals(0)) {
            HashMap result = this.buildErrorResponse(0, false);
            result.put("param", response.get("param"));
            return result;
         } else {
            return this.buildErrorResponse(rval, true);
         }
      } else {
         return response;
      }
   }

   protected HashMap verifyFile(String path) {
      path = path.replace("AAB.", "AB.");
      // On success the reply is returned without rval and msg_id.
      HashMap response = this.sendRequest(String.format("{ \"token\": %d, \"msg_id\": 1287, \"param\": \"%s\" }", this.connection.timeout, path), false);
      if(response.get("error").equals(0)) {
         Object rval = response.get("rval");
         if(rval != null && rval.equals(0)) {
            response.remove("rval");
            response.remove("msg_id");
         } else {
            response = this.buildErrorResponse(rval, true);
         }

         return response;
      } else {
         return response;
      }
   }

   protected HashMap takePhoto() {
      // The reply's param, when present, is the path of the new photo.
      HashMap response = this.sendRequest(String.format("{ \"token\": %d, \"msg_id\": 769 }", this.connection.timeout), false);
      if(response.get("error").equals(0)) {
         Object rval = response.get("rval");
         Object param = response.get("param");
         if(rval != null && rval.equals(0)) {
            response = this.buildErrorResponse(0, false);
            if(param != null) {
               // Same path conversion as stopRecord.
               response.put("param", this.rootPath != null?((String)param).replace("C:\\", this.rootPath).replace("\\", "/").replace("AB.", "AAB."):param);
            }

            return response;
         } else {
            return this.buildErrorResponse(rval, true);
         }
      } else {
         return response;
      }
   }

   /**
    * Counterpart of cancelTransfer for " s" keys. It only removes entries and never cancels the
    * running task; with null it removes every " s" key and leaves plain keys.
    */
   protected void cancelPendingTransfer(String path) {
      synchronized(this.transferQueue) {
         if(path == null) {
            for(int n = 0; n < this.transferQueue.size(); ++n) {
               String name = (String)this.transferQueue.get(n);
               if(name.endsWith(" s")) {
                  // The index steps back after each removal so that the next entry is not skipped.
                  this.transferQueue.remove(n);
                  this.transferTasks.remove(name);
                  --n;
               }
            }
         } else {
            path = path.replace("AAB.", "AB.");
            this.transferQueue.remove(path + " s");
            this.transferTasks.remove(path + " s");
         }

      }
   }

   protected HashMap stopTakePhoto() {
      // Only a reply with rval 0 keeps its param, after the path conversion.
      HashMap response = this.sendRequest(String.format("{ \"token\": %d, \"msg_id\": 770 }", this.connection.timeout), false);
      if(response.get("error").equals(0)) {
         Object rval = response.get("rval");
         Object param = response.get("param");
         if(rval != null && rval.equals(0)) {
            response = this.buildErrorResponse(0, false);
            if(param != null) {
               // Same path conversion as stopRecord.
               response.put("param", this.rootPath != null?((String)param).replace("C:\\", this.rootPath).replace("\\", "/").replace("AB.", "AAB."):param);
            }

            return response;
         } else {
            return this.buildErrorResponse(rval, true);
         }
      } else {
         return response;
      }
   }

   protected HashMap sendRawCommand(String params) {
      try {
         JSONObject command = new JSONObject(params);
         // Any token in params is replaced with the session token; params must still contain a
         // msg_id, or sendCommand returns ERROR_SEND_COMMAND_ERROR.
         command.put("token", this.connection.timeout);
         return this.sendRequest(command.toString(), false);
      } catch (JSONException e) {
         e.printStackTrace();
         return this.buildErrorResponse(RemoteCamera.ERROR_SEND_COMMAND_ERROR, false);
      }
   }

   protected HashMap format() {
      // Sends msg_id 4 with "D:" and returns only the translated rval.
      HashMap response = this.sendRequest(String.format("{ \"token\": %d, \"msg_id\": 4, \"param\": \"D:\" }", this.connection.timeout), false);
      return response.get("error").equals(0)?this.buildErrorResponse(response.get("rval"), true):response;
   }

   protected HashMap getFreeSpace() {
      HashMap response = this.sendRequest(String.format("{ \"token\": %d, \"msg_id\": 5, \"type\": \"free\" }", this.connection.timeout), false);
      if(response.get("error").equals(0)) {
         Object rval = response.get("rval");
         Object param = response.get("param");
         if(rval != null && rval.equals(0)) {
            response = this.buildErrorResponse(0, false);
            if(param != null) {
               // The free space is returned as a string; getSetting("camera_free") and
               // getStatusSnapshot multiply it by 1024.
               response.put("param", param.toString());
            }

            return response;
         } else {
            return this.buildErrorResponse(rval, true);
         }
      } else {
         return response;
      }
   }

   protected void sendAck() {
      // Sent with timeout false, so it returns once the text is flushed and the result is
      // discarded; reconnect false means it is silently refused while disconnected.
      this.sendCommand(String.format("{ \"token\": %d, \"msg_id\": 1793, \"rval\": 0 }", this.connection.timeout), false, false);
   }

   /**
    * Gathers current values into one map: settings from the msg_id 3 list, then mode, zoom, status
    * and free space from further requests.
    */
   protected HashMap getStatusSnapshot() {
      HashMap response = this.sendRequest(String.format("{ \"token\": %d, \"msg_id\": 3 }", this.connection.timeout), false);
      if(response.get("error").equals(0)) {
         Object rval = response.get("rval");
         if(rval != null && rval.equals(0)) {
            Object params = response.get("param");
            if(params != null) {
               try {
                  JSONArray options = new JSONArray(params.toString());
                  response = this.buildErrorResponse(0, false);

                  for(int idx = 0; idx < options.length(); ++idx) {
                     JSONObject iCap = options.optJSONObject(idx);
                     if(iCap != null) {
                        String name = iCap.names().getString(0);
                        String alias = (String)this.normalizeKey(name);
                        // Only settings that fetchOptions mapped are included, with values in app
                        // form; the others are dropped.
                        if(this.keyMap.containsKey(alias)) {
                           response.put(alias, this.normalizeValue(alias, iCap.get(name)));
                        }
                     }
                  }

                  Object status = response.get("status");
                  if(status != null) {
                     // Same mode rule as getSetting("mode"): playback stays, record gives video,
                     // capture gives photo.
                     if(!"playback".equals(this.mode)) {
                        if(status.equals("record")) {
                           this.mode = "video";
                        } else if(status.equals("capture")) {
                           this.mode = "photo";
                        }
                     }

                     response.put("mode", this.mode);
                  }

                  // A failed zoom request has no param and is simply left out; zoom_current is
                  // asked for only when zoom_max was returned.
                  Object iVal = this.sendRequest(String.format("{ \"token\": %d, \"msg_id\": 15, \"type\": \"%s\" }", this.connection.timeout, "max"), false).get("param");
                  if(iVal != null) {
                     response.put("zoom_max", iVal);
                     iVal = this.sendRequest(String.format("{ \"token\": %d, \"msg_id\": 15, \"type\": \"%s\" }", this.connection.timeout, "current"), false).get("param");
                     if(iVal != null) {
                        response.put("zoom_current", iVal);
                     }
                  }

                  // When the list held no status, it is read through app_status and keyMap gains
                  // status to app_status, so later getSetting("status") and setSetting calls send
                  // the camera's name.
                  if(!response.containsKey("status")) {
                     iVal = this.getSetting("app_status").get("param");
                     if(iVal != null) {
                        response.put("status", iVal);
                        this.keyMap.put("status", "app_status");
                        if(!"playback".equals(this.mode)) {
                           if(iVal.equals("record")) {
                              this.mode = "video";
                           } else if(iVal.equals("capture")) {
                              this.mode = "photo";
                           }
                        }

                        response.put("mode", this.mode);
                     }
                  }

                  Object free = this.getFreeSpace().get("param");
                  if(free != null) {
                     // Free space is converted the same way as getSetting("camera_free"), 1024
                     // times the reported value.
                     response.put("camera_free", "" + Long.parseLong(free.toString()) * 1024L);
                  }

                  return response;
               } catch (JSONException e) {
                  e.printStackTrace();
               }
            }

            response = this.buildErrorResponse(RemoteCamera.ERROR_RECEIVED_COMMAND_ERROR, false);
            return response;
         } else {
            return this.buildErrorResponse(rval, true);
         }
      } else {
         // The failed request's map holds no rval, so this path always yields error -6.
         return this.buildErrorResponse(response.get("rval"), true);
      }
   }

   protected HashMap openTcpConnection() {
      HashMap response;
      // When the phone hosts a Wi-Fi access point, its gateway IP is sent; otherwise its own
      // connection IP. In both cases msg_id 261 with type "TCP" is used.
      if(this.wifiUtil.isWifiApEnabled()) {
         response = this.sendRequest(String.format("{ \"token\": %d, \"msg_id\": 261, \"type\": \"%s\", \"param\": \"%s\" }", this.connection.timeout, "TCP", this.wifiUtil.getWifiApGatewayIP()), false);
      } else {
         response = this.sendRequest(String.format("{ \"token\": %d, \"msg_id\": 261, \"type\": \"%s\", \"param\": \"%s\" }", this.connection.timeout, "TCP", this.wifiUtil.getConnectionIP()), false);
      }

      // Only the translated rval is returned.
      return response.get("error").equals(0)?this.buildErrorResponse(response.get("rval"), true):response;
   }
}
