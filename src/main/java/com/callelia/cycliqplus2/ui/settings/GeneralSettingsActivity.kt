/*
 * Shows the general settings screen. Each switch and the refresh-interval radio group is filled
 * from SharedPrefUtility, and user changes are written back to it. onCreate inflates the
 * data-binding layout and then calls initialize. initialize sets each switch's stored state before
 * attaching its listener. refreshTimerBackground turns the timer choices on or off to match the
 * auto-refresh switch. onSettingGeneral and onCloseClick show and hide a blurred tooltip overlay
 * through the TooltipView listener contract.
 */
package com.callelia.cycliqplus2.ui.settings

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.callelia.cycliqplus2.R
import com.callelia.cycliqplus2.data.preferences.SharedPrefUtility
import com.callelia.cycliqplus2.databinding.GeneralSettingsBinding
import com.callelia.cycliqplus2.firebase.FirebaseUtility
import com.callelia.cycliqplus2.ui.bases.BaseActivity
import com.callelia.cycliqplus2.ui.blur.TooltipView
import com.callelia.cycliqplus2.utils.TooltipUtils
import timber.log.Timber

class GeneralSettingsActivity : BaseActivity(), TooltipView.TooltipViewListener {

    lateinit var generalSettingsBinding: GeneralSettingsBinding
    /**
     * Assigned in initialize and dereferenced with !! everywhere, so any method that reads it must
     * run after onCreate.
     */
    var sharedPrefUtility: SharedPrefUtility? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        generalSettingsBinding = DataBindingUtil.setContentView(this, R.layout.general_settings)
        // Keeps the display awake for as long as this activity's window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        initialize()
    }

    private fun initialize() {
        initToolbar(false, getString(R.string.general_title), R.drawable.ico_back)
        sharedPrefUtility = SharedPrefUtility(this)

        // The stored value is applied before the listener is attached, so this initial assignment
        // does not log an event or write back to preferences.
        generalSettingsBinding.tooltipSwitch.isChecked = sharedPrefUtility!!.isTooltipON
        generalSettingsBinding.tooltipSwitch.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            FirebaseUtility.getInstance(this)
                .logAndroidEvent(
                    "side_menu",
                    FirebaseUtility.SideMenuValue.TooltipToggle.name
                )
            // The change listener also fires on programmatic changes; only a change made by touch
            // is persisted, while the analytics event above is logged on every change.
            if (buttonView.isPressed) {
                sharedPrefUtility!!.setTooltipState(isChecked)
            }
        }

        generalSettingsBinding.recordingControlSwitch.isChecked = sharedPrefUtility!!.isRecordingControlON
        generalSettingsBinding.recordingControlSwitch.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            FirebaseUtility.getInstance(this)
                .logAndroidEvent(
                    "side_menu",
                    FirebaseUtility.SideMenuValue.RecordingControlToggle.name
                )
            if (buttonView.isPressed) {
                sharedPrefUtility!!.setRecordingControl(isChecked)
            }
        }

        generalSettingsBinding.autoDisconnectSwitch.isChecked =
            sharedPrefUtility!!.isAutoDisconnectControlOn
        generalSettingsBinding.autoDisconnectSwitch.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            FirebaseUtility.getInstance(this)
                .logAndroidEvent(
                    "side_menu",
                    FirebaseUtility.SideMenuValue.RecordingControlToggle.name
                )
            if (buttonView.isPressed) {
                sharedPrefUtility!!.setAutoDisconnectControl(isChecked)
            }
        }

        generalSettingsBinding.syncDateTimeSwitch.isChecked = sharedPrefUtility!!.isSyncDateTimeON
        generalSettingsBinding.syncDateTimeSwitch.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            FirebaseUtility.getInstance(this)
                .logAndroidEvent(
                    "side_menu",
                    FirebaseUtility.SideMenuValue.SyncDateTimeToggle.name
                )
            if (buttonView.isPressed) {
                sharedPrefUtility!!.setSyncDateTimeState(isChecked)
            }
        }
        generalSettingsBinding.forceSyncDateTimeSwitch.isChecked =
            sharedPrefUtility!!.isForceSyncDateTimeOn
        generalSettingsBinding.forceSyncDateTimeSwitch.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            FirebaseUtility.getInstance(this).logAndroidEvent(
                "side_menu",
                FirebaseUtility.SideMenuValue.ForceSyncDateTimeToggle.name
            )
            if (buttonView.isPressed) {
                sharedPrefUtility!!.setForceSyncDateTimeState(isChecked)
            }
        }

        generalSettingsBinding.autoRefreshSwitch.isChecked =
            sharedPrefUtility!!.isAutoRefreshEnabled
        generalSettingsBinding.autoRefreshSwitch.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            FirebaseUtility.getInstance(this)
                .logAndroidEvent(
                    "side_menu",
                    FirebaseUtility.SideMenuValue.AutoRefreshToggle.name
                )
            if (buttonView.isPressed) {
                sharedPrefUtility!!.setAutoRefresh(isChecked)
                // Updates the timer area straight away so enabling or disabling auto refresh takes
                // effect without reopening the screen.
                refreshTimerBackground(isChecked)
            }
        }
        // Applies the stored auto-refresh state when the screen opens, since the listener only
        // runs on later changes.
        refreshTimerBackground(sharedPrefUtility!!.isAutoRefreshEnabled)
        Timber.tag("Value of refresh timer: ").d(sharedPrefUtility!!.refreshTimer.toString())
        // The timer is compared as milliseconds, so 180000 selects the three-minute button; any
        // value other than 30000, 60000 or 180000 falls back to the one-minute button.
        val selectedId = when (sharedPrefUtility!!.refreshTimer) {
            30 * 1000 -> generalSettingsBinding.timerThirtySecs.id
            60 * 1000 -> generalSettingsBinding.timerOneMin.id
            60 * 3 * 1000 -> generalSettingsBinding.timerThreeMins.id
            else -> generalSettingsBinding.timerOneMin.id
        }
        generalSettingsBinding.refreshTimerGroup.check(selectedId)
    }

    /**
     * When auto refresh is off, the timer layout is tinted and the three radio buttons are made
     * non-clickable, and tapping the layout shows an alert toast instead. Turning it back on
     * clears the tint and passes a null click listener to remove that toast handler.
     */
    private fun refreshTimerBackground(autoRefresh: Boolean) {
        if (autoRefresh) {
            generalSettingsBinding.settingsRefreshTimerLayout.setBackgroundColor(
                Color.TRANSPARENT
            )
            generalSettingsBinding.settingsRefreshTimerLayout.setOnClickListener(null)
            generalSettingsBinding.timerThirtySecs.isClickable = true
            generalSettingsBinding.timerOneMin.isClickable = true
            generalSettingsBinding.timerThreeMins.isClickable = true
        } else {
            generalSettingsBinding.settingsRefreshTimerLayout.setBackgroundColor(
                ContextCompat.getColor(this, R.color.whiteTrans20)
            )
            generalSettingsBinding.settingsRefreshTimerLayout.setOnClickListener {
                Toast.makeText(
                    this@GeneralSettingsActivity,
                    getString(R.string.auto_refresh_alert),
                    Toast.LENGTH_LONG
                ).show()
            }
            generalSettingsBinding.timerThirtySecs.isClickable = false
            generalSettingsBinding.timerOneMin.isClickable = false
            generalSettingsBinding.timerThreeMins.isClickable = false
        }
    }

    fun onRefreshClicked(view: View) {
        // The view's tag must be an integer string, or toInt throws NumberFormatException; a
        // missing tag becomes the text "null" and throws as well. The parsed number is stored as
        // the refresh timer that initialize later matches against millisecond values.
        val timerVal = view.tag.toString().toInt()
        sharedPrefUtility!!.setRefreshTimer(timerVal)
    }

    fun onSettingGeneral(view: View) {
        // Only the sync date/time info view gets its own tooltip type; any other view that calls
        // this gets the Alarm tooltip.
        val type = when (view.id) {
            R.id.sync_date_time_info -> TooltipUtils.Type.SyncDateAndTime
            else -> TooltipUtils.Type.Alarm
        }
        // The blur image is shown here and hidden again in onCloseClick, which TooltipView calls
        // back because this activity is passed as its listener.
        generalSettingsBinding.generalBlurImg.visibility = View.VISIBLE
        generalSettingsBinding.generalTooltipBlurView.setDisplay(TooltipUtils.getTooltip(this, type), this)
    }

    override fun onResume() {
        super.onResume()
        // Reread on every resume so a tooltip setting changed elsewhere shows or hides the info
        // icon when the user returns to this screen.
        generalSettingsBinding.syncDateTimeInfo.visibility =
            if (sharedPrefUtility!!.isTooltipON) View.VISIBLE else View.GONE
    }

    /**
     * Only the blur image is hidden here; the tooltip view's own state is left unchanged.
     */
    override fun onCloseClick() {
        generalSettingsBinding.generalBlurImg.visibility = View.GONE
    }
}
