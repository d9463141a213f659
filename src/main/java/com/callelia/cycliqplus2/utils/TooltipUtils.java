/*
 * Builds the contents of help and warning dialogs from a closed set of topics: the nested enum
 * names each topic, and the two static factories turn a topic into a freshly created TooltipModel.
 * Each model is filled from five constructor arguments in the same order: a header label, a
 * drawable resource id, a title, a message body and the label of the close button. getTooltip
 * covers topics whose text comes fully from string resources, while getFWTooltip covers the two
 * topics whose message depends on a caller-supplied string. Neither method keeps state, so calls
 * may happen in any order.
 */
package com.callelia.cycliqplus2.utils;

import android.content.Context;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.model.TooltipModel;

public class TooltipUtils {

    /**
     * Topic keys accepted by both factories; each constant is handled by exactly one of them.
     * FirmwareUpdate and SendDiagnosticsReport belong to getFWTooltip, and every other constant
     * belongs to getTooltip, so passing a key to the wrong method yields null.
     */
    public enum Type {
        Battery,
        LockFiles,
        FreeSpace,
        Settings,
        Alarm,
        Playback,
        SyncStrava,
        Timestamp,
        Eis,
        Resolution,
        SegmentLength,
        Bitrate,
        CameraOnly,
        Constant,
        Flash,
        Pulse,
        Organic,
        BeepInterval,
        Volume, Incident, Idle, AntAndBLE, Format,

        Strava, Tramline, Map,

        RecommendedSetting, ConstantCE3, FlashCE3, FirmwareUpdate, LockedFilesWarning, LowBatteryWarning,
        sdCardErrorWarning, sdCardNotAvailable, Brake, BrakeSensitivity, BrakeGForce, BikeAlarmSensitivity,
        SyncDateAndTime, SendDiagnosticsReport
    }


    /**
     * Resolves every string through the given context at call time, so the texts follow the
     * resources active for that context; each call allocates a new model rather than reusing one.
     */
    public static TooltipModel getTooltip(Context context, Type type) {
        // Stays null for FirmwareUpdate and SendDiagnosticsReport, which no case below handles, so
        // callers must check the result.
        TooltipModel tooltip = null;
        // Switching on a null type throws NullPointerException before any case runs.
        switch (type) {
            case Battery:
                // Help-style entries pass the shared tooltip label as the first argument; the
                // warning entries below pass an empty string there instead.
                tooltip = new TooltipModel(context.getString(R.string.tooltip),
                        R.drawable.tt_battery,
                        context.getString(R.string.tt_battery_title),
                        context.getString(R.string.tt_battery),
                        context.getString(R.string.close));
                break;

            case LowBatteryWarning:
                // Warning entry: empty header argument, a low-battery drawable distinct from the
                // plain battery tip, and its own title and message pair.
                tooltip = new TooltipModel("",
                        R.drawable.tt_battery_low,
                        context.getString(R.string.tt_battery_low_title),
                        context.getString(R.string.tt_battery_low),
                        context.getString(R.string.close));
                break;

            case LockFiles:
                // Help entry for locked files; LockedFilesWarning below is a separate warning with
                // its own drawable and text.
                tooltip = new TooltipModel(context.getString(R.string.tooltip),
                        R.drawable.tt_locked_files,
                        context.getString(R.string.tt_locked_files_title),
                        context.getString(R.string.tt_locked_files),
                        context.getString(R.string.close));
                break;

            case LockedFilesWarning:
                // Warning entries read their title and message from keys without the tt_ prefix
                // used by the help entries.
                tooltip = new TooltipModel("",
                        R.drawable.tt_locked_files_warning,
                        context.getString(R.string.locked_files_warning_title),
                        context.getString(R.string.locked_files_warning_msg),
                        context.getString(R.string.close));
                break;
            case sdCardErrorWarning:
                // Shares the generic warning drawable with sdCardNotAvailable; only the title and
                // message differ between the two.
                tooltip = new TooltipModel("",
                        R.drawable.tt_warning,
                        context.getString(R.string.sd_card_warning_title),
                        context.getString(R.string.sd_card_warning_msg),
                        context.getString(R.string.close));
                break;
            case sdCardNotAvailable:
                // Same drawable and empty header as sdCardErrorWarning, with texts for a missing
                // card.
                tooltip = new TooltipModel("",
                        R.drawable.tt_warning,
                        context.getString(R.string.sd_card_not_inserted_title),
                        context.getString(R.string.sd_card_not_inserted_msg),
                        context.getString(R.string.close));
                break;

            case FreeSpace:
                // From here on the help entries follow one pattern: drawable tt_x, title
                // tt_x_title, message tt_x, so adding a topic means adding one enum constant, one
                // case and those three resources.
                tooltip = new TooltipModel(context.getString(R.string.tooltip),
                        R.drawable.tt_free_space,
                        context.getString(R.string.tt_free_space_title),
                        context.getString(R.string.tt_free_space),
                        context.getString(R.string.close));
                break;
            case Settings:
                tooltip = new TooltipModel(context.getString(R.string.tooltip),
                        R.drawable.tt_settings,
                        context.getString(R.string.tt_settings_title),
                        context.getString(R.string.tt_settings),
                        context.getString(R.string.close));
                break;
            case Alarm:
                tooltip = new TooltipModel(context.getString(R.string.tooltip),
                        R.drawable.tt_alarm,
                        context.getString(R.string.tt_alarm_title),
                        context.getString(R.string.tt_alarm),
                        context.getString(R.string.close));
                break;
            case Playback:
                tooltip = new TooltipModel(context.getString(R.string.tooltip),
                        R.drawable.tt_playback,
                        context.getString(R.string.tt_playback_title),
                        context.getString(R.string.tt_playback),
                        context.getString(R.string.close));
                break;
            case SyncStrava:
                tooltip = new TooltipModel(context.getString(R.string.tooltip),
                        R.drawable.tt_sync_strava,
                        context.getString(R.string.tt_sync_strava_title),
                        context.getString(R.string.tt_sync_strava),
                        context.getString(R.string.close));
                break;
            case Timestamp:
                tooltip = new TooltipModel(context.getString(R.string.tooltip),
                        R.drawable.tt_timestamp,
                        context.getString(R.string.tt_timestamp_title),
                        context.getString(R.string.tt_timestamp),
                        context.getString(R.string.close));
                break;
            case Eis:
                tooltip = new TooltipModel(context.getString(R.string.tooltip),
                        R.drawable.tt_eis,
                        context.getString(R.string.tt_eis_title),
                        context.getString(R.string.tt_eis),
                        context.getString(R.string.close));
                break;
            case Resolution:
                tooltip = new TooltipModel(context.getString(R.string.tooltip),
                        R.drawable.tt_resolution,
                        context.getString(R.string.tt_resolution_title),
                        context.getString(R.string.tt_resolution),
                        context.getString(R.string.close));
                break;
            case SegmentLength:
                tooltip = new TooltipModel(context.getString(R.string.tooltip),
                        R.drawable.tt_segment,
                        context.getString(R.string.tt_segment_length_title),
                        context.getString(R.string.tt_segment_length),
                        context.getString(R.string.close));
                break;
            case Bitrate:
                // Departs from the usual pattern: the title is read from the plain bitrate string
                // and the message from the scene-mode text rather than a tt_bitrate pair.
                tooltip = new TooltipModel(context.getString(R.string.tooltip),
                        R.drawable.tt_bitrate,
                        context.getString(R.string.bitrate),
                        context.getString(R.string.tt_scene_mode),
                        context.getString(R.string.close));
                break;
            case CameraOnly:
                // The four light-mode topics that follow all use keys prefixed tt_light_ for their
                // title and message.
                tooltip = new TooltipModel(context.getString(R.string.tooltip),
                        R.drawable.tt_camera_only,
                        context.getString(R.string.tt_light_camera_only_title),
                        context.getString(R.string.tt_light_camera_only),
                        context.getString(R.string.close));
                break;
            case Constant:
                tooltip = new TooltipModel(context.getString(R.string.tooltip),
                        R.drawable.tt_constant,
                        context.getString(R.string.tt_light_constant_title),
                        context.getString(R.string.tt_light_constant),
                        context.getString(R.string.close));
                break;
            case Flash:
                tooltip = new TooltipModel(context.getString(R.string.tooltip),
                        R.drawable.tt_flash,
                        context.getString(R.string.tt_light_flash_title),
                        context.getString(R.string.tt_light_flash),
                        context.getString(R.string.close));
                break;
            case Pulse:
                tooltip = new TooltipModel(context.getString(R.string.tooltip),
                        R.drawable.tt_pulse,
                        context.getString(R.string.tt_light_pulse_title),
                        context.getString(R.string.tt_light_pulse),
                        context.getString(R.string.close));
                break;
            case Organic:
                tooltip = new TooltipModel(context.getString(R.string.tooltip),
                        R.drawable.tt_organic,
                        context.getString(R.string.tt_light_organic_title),
                        context.getString(R.string.tt_light_organic),
                        context.getString(R.string.close));
                break;
            case BeepInterval:
                tooltip = new TooltipModel(context.getString(R.string.tooltip),
                        R.drawable.tt_beep_interval,
                        context.getString(R.string.tt_beep_interval_title),
                        context.getString(R.string.tt_beep_interval),
                        context.getString(R.string.close));
                break;
            case Volume:
                tooltip = new TooltipModel(context.getString(R.string.tooltip),
                        R.drawable.tt_volume,
                        context.getString(R.string.tt_volume_title),
                        context.getString(R.string.tt_volume),
                        context.getString(R.string.close));
                break;
            case Incident:
                tooltip = new TooltipModel(context.getString(R.string.tooltip),
                        R.drawable.tt_incident,
                        context.getString(R.string.tt_incident_title),
                        context.getString(R.string.tt_incident),
                        context.getString(R.string.close));
                break;
            case Idle:
                tooltip = new TooltipModel(context.getString(R.string.tooltip),
                        R.drawable.tt_idle,
                        context.getString(R.string.tt_idle_title),
                        context.getString(R.string.tt_idle),
                        context.getString(R.string.close));
                break;
            case AntAndBLE:
                tooltip = new TooltipModel(context.getString(R.string.tooltip),
                        R.drawable.tt_ant_ble,
                        context.getString(R.string.tt_ant_and_ble_title),
                        context.getString(R.string.tt_ant_and_ble),
                        context.getString(R.string.close));
                break;
            case Format:
                tooltip = new TooltipModel(context.getString(R.string.tooltip),
                        R.drawable.tt_format,
                        context.getString(R.string.tt_format_title),
                        context.getString(R.string.tt_format),
                        context.getString(R.string.close));
                break;
            case Strava:
                // The drawable, title and message resources for this topic are separate from the
                // ones used by SyncStrava above.
                tooltip = new TooltipModel(context.getString(R.string.tooltip),
                        R.drawable.tt_strava,
                        context.getString(R.string.tt_strava_title),
                        context.getString(R.string.tt_strava),
                        context.getString(R.string.close));
                break;
            case Tramline:
                tooltip = new TooltipModel(context.getString(R.string.tooltip),
                        R.drawable.tt_tramline,
                        context.getString(R.string.tt_tramline_title),
                        context.getString(R.string.tt_tramline),
                        context.getString(R.string.close));
                break;
            case Map:
                tooltip = new TooltipModel(context.getString(R.string.tooltip),
                        R.drawable.tt_map,
                        context.getString(R.string.tt_map_title),
                        context.getString(R.string.tt_map),
                        context.getString(R.string.close));
                break;
            case RecommendedSetting:
                // The title is read from tt_recommended itself, and the message from a key with a
                // _message suffix.
                tooltip = new TooltipModel(context.getString(R.string.tooltip),
                        R.drawable.tt_recommended,
                        context.getString(R.string.tt_recommended),
                        context.getString(R.string.tt_recommended_message),
                        context.getString(R.string.close));
                break;

            case ConstantCE3:
                // Reuses the Constant drawable and title; only the message switches to the _ce3
                // variant, so the two dialogs look alike apart from the body text.
                tooltip = new TooltipModel(context.getString(R.string.tooltip),
                        R.drawable.tt_constant,
                        context.getString(R.string.tt_light_constant_title),
                        context.getString(R.string.tt_light_constant_ce3),
                        context.getString(R.string.close));
                break;

            case FlashCE3:
                // Same arrangement as ConstantCE3: the Flash drawable and title with the _ce3
                // message.
                tooltip = new TooltipModel(context.getString(R.string.tooltip),
                        R.drawable.tt_flash,
                        context.getString(R.string.tt_light_flash_title),
                        context.getString(R.string.tt_light_flash_ce3),
                        context.getString(R.string.close));
                break;
            case Brake:
                // The three brake topics all use the tt_brake drawable.
                tooltip = new TooltipModel(context.getString(R.string.tooltip),
                        R.drawable.tt_brake,
                        context.getString(R.string.tt_brake_title),
                        context.getString(R.string.tt_brake),
                        context.getString(R.string.close));
                break;
            case BrakeSensitivity:
                // Title and message come from the tt_brake_sensitivity keys.
                tooltip = new TooltipModel(context.getString(R.string.tooltip),
                        R.drawable.tt_brake,
                        context.getString(R.string.tt_brake_sensitivity_title),
                        context.getString(R.string.tt_brake_sensitivity),
                        context.getString(R.string.close));
                break;
            case BrakeGForce:
                // Builds a model with the same title and message keys as BrakeSensitivity, so the
                // two topics produce identical content.
                tooltip = new TooltipModel(context.getString(R.string.tooltip),
                        R.drawable.tt_brake,
                        context.getString(R.string.tt_brake_sensitivity_title),
                        context.getString(R.string.tt_brake_sensitivity),
                        context.getString(R.string.close));
                break;
            case BikeAlarmSensitivity:
                // Uses its own bike-alarm drawable and sensitivity texts, separate from the Alarm
                // help entry.
                tooltip = new TooltipModel(context.getString(R.string.tooltip),
                        R.drawable.tt_bike_alarm,
                        context.getString(R.string.tt_bike_alarm_sensitivity_title),
                        context.getString(R.string.tt_bike_alarm_sensitivity),
                        context.getString(R.string.close));
                break;
            case SyncDateAndTime:
                // Last handled case; any enum constant without a case falls out of the switch and
                // leaves tooltip null.
                tooltip = new TooltipModel(context.getString(R.string.tooltip),
                        R.drawable.tt_syncdate,
                        context.getString(R.string.tt_sync_date_time_title),
                        context.getString(R.string.tt_sync_date_time),
                        context.getString(R.string.close));
                break;
        }
        // Null for unhandled types, otherwise a newly built model.
        return tooltip;
    }

    /**
     * The data argument is used differently per topic: FirmwareUpdate formats it into a string
     * resource, while SendDiagnosticsReport shows it verbatim as the message body.
     */
    public static TooltipModel getFWTooltip(Context context, Type type, String data) {
        TooltipModel tooltip = null;
        switch (type) {
            // The firmware_update string is read with data as its format argument through
            // Context.getString(int, Object...).
            case FirmwareUpdate:
                tooltip = new TooltipModel(context.getString(R.string.tooltip),
                        R.drawable.tt_update_1,
                        context.getString(R.string.tt_update_firmware_title),
                        context.getString(R.string.firmware_update, data),
                        context.getString(R.string.close));
                break;
            case SendDiagnosticsReport:
                // Empty header like the other warnings, and the message is the data string itself,
                // with no resource lookup applied to it.
                tooltip = new TooltipModel("",
                        R.drawable.tt_diagnostics,
                        context.getString(R.string.tt_diagnostics_title),
                        data,
                        context.getString(R.string.close));
                break;
        }
        // Null for every type except FirmwareUpdate and SendDiagnosticsReport.
        return tooltip;
    }

}
