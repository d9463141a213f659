/*
 * Maps device types and numeric product ids to display names, icons and registration links, and
 * turns the Android SDK level into a major version string. All members are static; the two boolean
 * flags are shared mutable state with no synchronization. The registration-link overloads share
 * the private id-to-model table.
 */
package com.callelia.cycliqplus2.utils;

import android.content.Context;
import android.os.Build;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;

public class Values {
    /**
     * Static and mutable, so one value is shared by every caller in the process.
     */
    public static boolean connectingToWifi = false;
    public static boolean onEdit = false;

    /**
     * Starts from the fly6ce3 string, so any type without a case below returns that name; a null
     * type throws NullPointerException at the switch.
     */
    public static String getDeviceModel(Context context, BluetoothDeviceType deviceType) {
        String deviceModel = context.getString(R.string.fly6ce3);
        switch (deviceType) {
            case Fly6GEN3:
                deviceModel = context.getString(R.string.fly6ce3);
                break;
            case Fly12CE:
                deviceModel = context.getString(R.string.fly12ce);
                break;
            case Fly6CE:
                deviceModel = context.getString(R.string.fly6ce);
                break;
            case Fly12:
                deviceModel = context.getString(R.string.fly12_non_ce);
                break;
        }
        return deviceModel;
    }


    /**
     * Only the Fly6CE, Fly12CE and Fly6GEN3 types get their own icon; every other value, including
     * null, falls through to ico_fly12.
     */
    public static int getImageResource(BluetoothDeviceType deviceType) {
        return deviceType == BluetoothDeviceType.Fly6CE ? R.drawable.ico_fly6ce :
                (deviceType == BluetoothDeviceType.Fly12CE ? R.drawable.ico_fly12ce :
                        (deviceType == BluetoothDeviceType.Fly6GEN3 ? R.drawable.fly6ce3 : R.drawable.ico_fly12));

    }
    /**
     * Ids 2 to 5 map to device icons and any other id maps to app_icon_white; this table is
     * separate from the one in getProductModel.
     */
    public static int getImageResource(int productId) {
        return productId == 2 ? R.drawable.ico_fly12 :
                (productId == 3 ? R.drawable.ico_fly12ce :
                        (productId == 4 ? R.drawable.ico_fly6ce :(productId == 5 ? R.drawable.fly6ce3: R.drawable.app_icon_white)));

    }

    public static String getDeviceRegistrationLink(int productId) {
        String productModel = getProductModel(productId);

        String link = "https://vendor.example/register/?source=Android";
        // The model query parameter is added only for ids 1 to 6; for example, id 7 gives an empty
        // model, so the base link is returned unchanged.
        if (!productModel.isEmpty()) {
            link += "&productModel=" + productModel;
        }

        return link;
    }

    public static String getDeviceRegistrationLink(boolean isBarcode, int productId, String serialNumber) {
        String productModel = getProductModel(productId);

        String link = "https://vendor.example/register/?source=Android";
        // Model and serial are appended together or not at all, so a known id with an empty serial
        // returns the base link; a null serial throws NullPointerException.
        if (!productModel.isEmpty() && !serialNumber.isEmpty()) {
            link = link + "&productModel=" + productModel + "&serialNumber=" + serialNumber;
        }

        if (isBarcode) {
            // replace rewrites every occurrence of that text anywhere in the finished link, not
            // just in the source parameter.
            link = link.replace("Android", "Android-Barcode");
        }
        return link;
    }

    /**
     * Returns an empty string for unknown ids, and callers test for that to decide whether to
     * append the model.
     */
    private static String getProductModel(int productId) {
        String productModel = "";
        switch (productId) {
            case 1:
                productModel = "Fly6";
                break;
            case 2:
                productModel = "Fly6[v]";
                break;
            case 3:
                productModel = "Fly12";
                break;
            case 4:
                productModel = "Fly6CE";
                break;
            case 5:
                productModel = "Fly12CE";
                break;
            case 6:
                productModel = "Fly6GEN3";
                break;
        }

        return productModel;
    }

    public static String getDeviceRegistrationLink() {
        return "https://vendor.example/register/?source=Android";
    }

    public static String getOSversion() {

        String osVersion;
        // Maps the API level to a major version: 25 (N_MR1) gives "7", while 26 and 27 both give
        // "8".
        switch (Build.VERSION.SDK_INT) {
            case Build.VERSION_CODES.N_MR1:
                osVersion = "7";
                break;
            case Build.VERSION_CODES.O:
            case Build.VERSION_CODES.O_MR1:
                osVersion = "8";
                break;
            case Build.VERSION_CODES.P:
                osVersion = "9";
                break;
            case Build.VERSION_CODES.Q:
                osVersion = "10";
                break;
            case Build.VERSION_CODES.R:
                osVersion = "11";
                break;
            // Any level not listed returns an empty string, including 24 (N) and every level above
            // 30 (R).
            default:
                osVersion = "";

        }


        return osVersion;    }

}
