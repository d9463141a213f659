package com.callelia.cycliqplus2.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.documentfile.provider.DocumentFile;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.model.CalleliaDeviceModel;
import com.callelia.cycliqplus2.ui.application.MainApplication;
import com.callelia.cycliqplus2.ui.video.ShareChooserReceiver;
import com.callelia.cycliqplus2.ui.video.VideoFBShareActivity;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class Utility {

    // Oldest firmware with the newer command set; a camera at or above it is "latest".
    private static final String FLY6CE_LATEST_DSP = "1.0.0";
    private static final String FLY12CE_LATEST_DSP = "1.0.0";
    private static final String FLY6CE_LATEST_BLE = "1.0.0";

    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    /**
     * Set once the bike alarm has been shown; the callers clear it when the alarm can go off
     * again.
     */
    public static boolean isNotified = false;

    /**
     * The microSD copy of the video being opened, handed to the player so it can delete it.
     */
    public static DocumentFile documentFile = null;

    /**
     * Opens url in the browser. A blank url does nothing; one without a scheme gets http://.
     */
    public static void openLink(Context context, String url) {
        if (StringUtils.isBlank(url)) {
            return;
        }
        String link = url.trim();
        if (!link.contains("://")) {
            link = "http://" + link;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.e(e);
        }
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /**
     * As isInternetConnected, telling the user when there is no connection.
     */
    public static boolean withInternet(Context context) {
        if (isInternetConnected(context)) {
            return true;
        }
        DialogUtils.showDialog(context, context.getString(R.string.no_internet_title), context.getString(R.string.no_internet_msg));
        return false;
    }

    /**
     * A length in decimal feet as feet and inches, e.g. 1.3 gives 1' 4" and -0.5 gives -0' 6".
     * The short form leaves out zero inches (3.0 gives 3').
     */
    public static String imperialDisplay(float feet, boolean showInches) {
        int totalInches = Math.round(Math.abs(feet) * 12);
        String sign = feet < 0 && totalInches > 0 ? "-" : "";
        int wholeFeet = totalInches / 12;
        int inches = totalInches % 12;
        if (!showInches && inches == 0) {
            return sign + wholeFeet + "'";
        }
        return sign + wholeFeet + "' " + inches + "\"";
    }

    /**
     * The file path of a picked video, or null when it can't be found.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String selection = null;
        String[] selectionArgs = null;
        Uri contentUri = uri;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Media documents are named "video:<id>".
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            selection = MediaStore.Video.Media._ID + "=?";
            selectionArgs = new String[]{split[split.length - 1]};
        }
        try (Cursor cursor = context.getContentResolver().query(contentUri, new String[]{MediaStore.Video.Media.DATA}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        return null;
    }

    /**
     * The camera models to pick from. The Fly6 and Fly6 V, which have no Bluetooth, only when
     * withLegacy.
     */
    public static List<CalleliaDeviceModel> getDeviceList(Context context, boolean withLegacy) {
        List<CalleliaDeviceModel> devices = new ArrayList<>();
        if (withLegacy) {
            devices.add(new CalleliaDeviceModel(1, context.getString(R.string.fly6), R.drawable.fly6_front));
            devices.add(new CalleliaDeviceModel(2, context.getString(R.string.fly6v), R.drawable.fly6_side));
        }
        devices.add(new CalleliaDeviceModel(3, context.getString(R.string.fly12), R.drawable.fly12));
        devices.add(new CalleliaDeviceModel(4, context.getString(R.string.fly6ce), R.drawable.fly6ce));
        devices.add(new CalleliaDeviceModel(5, context.getString(R.string.fly12ce), R.drawable.fly12ce));
        devices.add(new CalleliaDeviceModel(6, context.getString(R.string.fly6ce3), R.drawable.fly6ce3));
        return devices;
    }

    /**
     * Tells the result of formatting the card: "A:" or "0" formatted, "2" no card, anything
     * else (also nothing) an error.
     */
    public static void showCardStatus(Context context, BluetoothDeviceType deviceType, String status) {
        if ("A:".equals(status) || "0".equals(status)) {
            DialogUtils.showDialog(context, context.getString(R.string.format_done_title),
                    context.getString(R.string.format_done_msg, Values.getDeviceModel(context, deviceType)));
        } else if ("2".equals(status)) {
            DialogUtils.showDialog(context, context.getString(R.string.sd_card_not_inserted_title), context.getString(R.string.sd_card_not_inserted_msg));
        } else {
            DialogUtils.showDialog(context, context.getString(R.string.sd_card_error_title), context.getString(R.string.sd_card_error_msg));
        }
    }

    public static boolean isFly6ceLatestFirmware(String dspVersion) {
        return compareVersions(dspVersion, FLY6CE_LATEST_DSP) >= 0;
    }

    public static boolean isFly12ceLatestFirmware(String dspVersion) {
        return compareVersions(dspVersion, FLY12CE_LATEST_DSP) >= 0;
    }

    public static boolean isFly6ceLatestFBLE(String bleVersion) {
        return compareVersions(bleVersion, FLY6CE_LATEST_BLE) >= 0;
    }

    /**
     * True when the camera's version is the latest or newer.
     */
    public static boolean isDSPFirmwareUpdated(String currentVersion, String latestVersion) {
        return compareVersions(currentVersion, latestVersion) >= 0;
    }

    public static boolean isBLEFirmwareUpdated(String currentVersion, String latestVersion) {
        return compareVersions(currentVersion, latestVersion) >= 0;
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Makes room before a large video is loaded.
     */
    public static void freeMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * The Fly12's bike alarm went off while the app is open: alerts once, until isNotified is
     * cleared.
     */
    public static void displayAlarmNotification(Activity activity) {
        if (isNotified) {
            return;
        }
        isNotified = true;
        try {
            RingtoneManager.getRingtone(activity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)).play();
        } catch (Exception e) {
            Timber.e(e);
        }
        new AlertDialog.Builder(activity, R.style.SelectionDialog)
                .setTitle(activity.getString(R.string.bike_alarm))
                .setMessage(activity.getString(R.string.alarm_triggered_msg))
                .setPositiveButton(activity.getString(R.string.ok), (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Side padding of the record button.
     */
    public static int getPadding(Context context) {
        return PixelUtils.dpToPx(context, 16);
    }

    public static String formatSize(long size) {
        return FileUtils.formatSize(size);
    }

    public static String formatDuration(int seconds) {
        return TimeUtils.timeToFormatString(seconds);
    }

    /**
     * Shares the video through the system chooser. Facebook is served by VideoFBShareActivity,
     * which posts with the app's hashtags, and the chosen app is reported to ShareChooserReceiver.
     */
    public static void filteredShare(String filePath, String title, Activity activity) {
        Uri uri = Uri.fromFile(new File(filePath));
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.putExtra(Intent.EXTRA_TITLE, title);

        PackageManager pm = activity.getPackageManager();
        List<Intent> facebookTargets = new ArrayList<>();
        List<ComponentName> excluded = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(share, 0)) {
            if (info.activityInfo.packageName.equals(FACEBOOK_PACKAGE)) {
                excluded.add(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                if (facebookTargets.isEmpty()) {
                    Intent facebook = new Intent(activity, VideoFBShareActivity.class);
                    facebook.putExtra(Intent.EXTRA_STREAM, uri);
                    facebook.putExtra(Intent.EXTRA_TITLE, title);
                    facebookTargets.add(new LabeledIntent(facebook, info.activityInfo.packageName, info.loadLabel(pm), info.getIconResource()));
                }
            }
        }

        // The system fills in the chosen component, so the intent must stay mutable.
        PendingIntent chosen = PendingIntent.getBroadcast(activity, 0, new Intent(activity, ShareChooserReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0));
        Intent chooser = Intent.createChooser(share, title, chosen.getIntentSender());
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, facebookTargets.toArray(new Intent[0]));
        chooser.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, excluded.toArray(new ComponentName[0]));
        activity.startActivity(chooser);
    }

    /**
     * The package in the foreground: this app's, or "" when another app is in front.
     */
    public static String getApplicationPackageName(Context context) {
        return MainApplication.isApplicationSentToBackground(context) ? "" : context.getPackageName();
    }

    // Dotted versions compared part by part as numbers ("1.10" > "1.9"); a leading "V" and
    // non-digits are ignored, a missing version is the lowest.
    private static int compareVersions(String first, String second) {
        String[] a = versionParts(first);
        String[] b = versionParts(second);
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? number(a[i]) : 0;
            long y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static String[] versionParts(String version) {
        if (StringUtils.isBlank(version)) {
            return new String[0];
        }
        return version.trim().toUpperCase(Locale.US).replace("V", "").split("\\.");
    }

    private static long number(String part) {
        String digits = part.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits.length() > 18 ? digits.substring(0, 18) : digits);
    }
}
