/*
 * Shows two single-choice lists on the camera, for beep interval and sound volume. It marks the
 * device's current values and sends a new value when a row is tapped. onCreate resolves the device
 * type and builds the rows from string arrays. It then marks the current choices from
 * SettingsData, taken from the Wi-Fi link first or else from Bluetooth. A tap shows a progress
 * dialog and calls the matching setter over that same link. A SET_BEEP_INTERVAL or SET_SOUND_LEVEL
 * result re-marks the list from settingsData and dismisses the dialog. Info icons, shown only when
 * the tooltip preference is on, blur the screen behind a tooltip.
 */
package com.callelia.cycliqplus2.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.application.MainApplication;
import com.callelia.cycliqplus2.bases.BaseActivity;
import com.callelia.cycliqplus2.blur.TooltipView;
import com.callelia.cycliqplus2.fly12wifi.CameraCtrl;
import com.callelia.cycliqplus2.fly12wifi.WifiMain;
import com.callelia.cycliqplus2.models.SettingOption;
import com.callelia.cycliqplus2.preferences.SharedPrefUtility;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.TooltipUtils;
import com.callelia.cycliqsdk.bluetooth.BluetoothMain;
import com.callelia.cycliqsdk.models.BluetoothDeviceModel;
import com.callelia.cycliqsdk.models.SettingsData;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;
import com.callelia.cycliqsdk.utilities.CommandListener;
import com.callelia.cycliqsdk.utilities.CommandType;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.blurry.Blurry;

public class SettingSoundActivity extends BaseActivity implements CommandListener, TooltipView.TooltipViewListener
{
    private BluetoothDeviceType deviceType;
    private WifiMain wifiMain;
    private BluetoothMain bluetoothMain;
    /**
     * Null when neither link was connected at creation; both setUp methods then return without
     * marking anything.
     */
    private SettingsData settingsData;

    /**
     * Each adapter is used only to produce row views, which are added by hand to the matching
     * LinearLayout. Each row is tagged with its list index for the click handlers.
     */
    private SettingOptionAdapter mBeepAdapter;
    private List<SettingOption> mBeepList = new ArrayList<SettingOption>();
    private LinearLayout mBeepListLayout;

    private SettingOptionAdapter mVolumeAdapter;
    private List<SettingOption> mVolumeList = new ArrayList<SettingOption>();
    private LinearLayout mVolumeListLayout;

    private ImageView mBlurBgImg;
    private TooltipView mTooltipView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_sound);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        BluetoothDeviceModel bluetoothDeviceModel;
        SharedPrefUtility sharedPrefUtility = new SharedPrefUtility(this);
        if (MainApplication.bluetoothDeviceModel != null)
        {
            bluetoothDeviceModel = MainApplication.bluetoothDeviceModel;
        }
        else
        {
            String json = sharedPrefUtility.getBluetoothDeviceModel();
            Gson gson = new Gson();
            bluetoothDeviceModel = gson.fromJson(json, BluetoothDeviceModel.class);
        }
        deviceType = bluetoothDeviceModel.getBluetoothDeviceType();

        bluetoothMain = BluetoothMain.getInstance(MainApplication.getAppContext(), deviceType);
        wifiMain = WifiMain.getInstance();

        if (CameraCtrl.isConnected())
        {
            settingsData = wifiMain.getSettingsData();
        }
        else if (bluetoothMain.isBluetoothConnected())
        {
            settingsData = bluetoothMain.getSettingsData();
        }

        initialize();

        setUpBeepInterval();

        setUpSoundVolume();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked in onResume so a changed tooltip preference takes effect when the user returns
        // to this screen.
        boolean isTooltipON = new SharedPrefUtility(this).isTooltipON();
        findViewById(R.id.setting_sound_beep_info).setVisibility(isTooltipON ? View.VISIBLE : View.GONE);
        findViewById(R.id.setting_sound_volume_info).setVisibility(isTooltipON ? View.VISIBLE : View.GONE);
    }

    private void initialize()
    {
        String title = getString(R.string.sound_setting);
        initToolbar(false, title, R.drawable.ico_back);

        mBlurBgImg = (ImageView)findViewById(R.id.setting_sound_blur_img);
        // The blur image and the tooltip start hidden; onSettingSoundClick shows them.
        mBlurBgImg.setImageDrawable(getResources().getDrawable(R.drawable.blur_sound_temp));
        mBlurBgImg.setVisibility(View.GONE);
        mTooltipView = (TooltipView)findViewById(R.id.setting_sound_tooltip_blurView);
        mTooltipView.setVisibility(View.GONE);

        mBeepListLayout = (LinearLayout) findViewById(R.id.setting_sound_beep_list_layout);
        mVolumeListLayout = (LinearLayout) findViewById(R.id.setting_sound_volume_list_layout);

        // Beep rows use the array text as-is; getRecordingInterval turns that text into the number
        // that is sent.
        String[] beeps = getResources().getStringArray(R.array.rec_interval_options);
        for (int i = 0; i < beeps.length; i++)
        {
            SettingOption option = new SettingOption();
            option.setIsSelected(false);
            option.setIsEnabled(true);
            option.setOption(beeps[i]);
            mBeepList.add(option);
        }

        String [] volumes = getResources().getStringArray(R.array.sound_options);

        // CE devices use their own volume array, but only its length is used, because each row's
        // text is its level number.
        if (deviceType == BluetoothDeviceType.Fly12CE || deviceType == BluetoothDeviceType.Fly6CE) {
            volumes = getResources().getStringArray(R.array.sound_options_ce);
        }

        // Volume levels start at 1 on the Fly12, at 0 on the other devices
        for (int i = 0; i < volumes.length; i++)
        {
            // With three entries the rows read 1, 2, 3 on the Fly12 and 0, 1, 2 elsewhere. This
            // text is both what gets sent and what is matched against the device value.
            String vol = String.valueOf(i);
            if (deviceType == BluetoothDeviceType.Fly12)
                vol = String.valueOf(i + 1);
            SettingOption option = new SettingOption();
            option.setIsSelected(false);
            option.setIsEnabled(true);
            option.setOption(vol);
            mVolumeList.add(option);
        }

        mBeepAdapter = new SettingOptionAdapter (this, mBeepList);
        // getView is called with no view to reuse and no parent, so each call builds a new row;
        // the tag records its index.
        for (int i = 0; i < mBeepAdapter.getCount(); i++)
        {
            View item = mBeepAdapter.getView(i, null, null);
            item.setTag(i);
            item.setOnClickListener(mBeepItemClick);
            mBeepListLayout.addView(item);
        }

        mVolumeAdapter = new SettingOptionAdapter (this, mVolumeList);
        for (int i = 0; i < mVolumeAdapter.getCount(); i++)
        {
            View item = mVolumeAdapter.getView(i, null, null);
            item.setTag(i);
            item.setOnClickListener(mVolumeItemClick);
            mVolumeListLayout.addView(item);
        }
    }

    public void onSettingSoundClick(View v){
        // Alarm is the fallback type when the clicked view's id matches neither info icon.
        TooltipUtils.Type type = TooltipUtils.Type.Alarm;
        switch (v.getId()){
            case R.id.setting_sound_beep_info:
                type = TooltipUtils.Type.BeepInterval;
                break;
            case R.id.setting_sound_volume_info:
                type = TooltipUtils.Type.Volume;
                break;
        }
        // Captures the whole settings layout with radius 25 and sampling 5 off the main thread
        // into the background image. The image is made visible right away.
        Blurry.with(this)
                .radius(25)
                .sampling(5)
                .async()
                .capture(findViewById(R.id.setting_sound_layout))
                .into(mBlurBgImg);
        mBlurBgImg.setVisibility(View.VISIBLE);

        mTooltipView.setDisplay(TooltipUtils.getTooltip(this, type), this);
    }

    @Override
    public void onCloseClick(){
        // Only the blur is hidden here.
        mBlurBgImg.setVisibility(View.GONE);
    }

    /**
     * Returns 0 for the "off" text. Multi-word text is parsed from its first two characters, e.g.
     * "10 sec" gives 10 and "5 sec" gives "5 " trimmed to 5. A single word is parsed whole, and
     * any parse failure is caught and leaves 0.
     */
    private int getRecordingInterval(String item)
    {
        int beepInterval = 0;
        try
        {
            if (item.equalsIgnoreCase(getString(R.string.rec_interval_off)))
                beepInterval = 0;
            else if (item.trim().split(" ").length > 1)
                beepInterval = Integer.parseInt(item.substring(0, 2).trim());
            else
                beepInterval = Integer.parseInt(item);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return beepInterval;
    }

    private void setUpBeepInterval()
    {
        if (settingsData == null)
            return;

        // The device's number goes through the same parser. As a single word it normally comes
        // back unchanged, e.g. 30 gives "30", and anything unparsable becomes "0".
        String beepInterval = "" + settingsData.getBeep_interval();
        beepInterval = getRecordingInterval("" + beepInterval) + "";

        for (int i = 0; i < mBeepList.size(); i++)
        {
            mBeepList.get(i).setIsSelected(false);
            // Rows are matched on the first two characters of their text. Row 0 is also selected
            // when the value is 0, which covers a first row whose text is not a number.
            if (mBeepList.get(i).getOption().substring(0, 2).trim().equalsIgnoreCase(beepInterval))
                mBeepList.get(i).setIsSelected(true);
            else if (i == 0 && beepInterval.equalsIgnoreCase("" + 0))
                mBeepList.get(i).setIsSelected(true);
        }

        // The rows are rebuilt because they were added as standalone views; notifyDataSetChanged
        // alone would not redraw them.
        runOnUiThread(() -> {
            mBeepAdapter.notifyDataSetChanged();
            mBeepListLayout.removeAllViews();
            for (int i = 0; i < mBeepAdapter.getCount(); i++)
            {
                View item = mBeepAdapter.getView(i, null, null);
                item.setTag(i);
                item.setOnClickListener(mBeepItemClick);
                mBeepListLayout.addView(item);
            }
        });
    }

    private void setUpSoundVolume()
    {
        if (settingsData == null)
            return;

        // Matched by exact text, so the row numbering (1-based on Fly12, 0-based elsewhere) must
        // line up with the device's value.
        String soundVolume = "" + settingsData.getSound_volume();

        for (int i = 0; i < mVolumeList.size(); i++)
        {
            mVolumeList.get(i).setIsSelected(false);
            if (mVolumeList.get(i).getOption().equalsIgnoreCase(soundVolume))
                mVolumeList.get(i).setIsSelected(true);
        }

        runOnUiThread(() -> {
            mVolumeAdapter.notifyDataSetChanged();
            mVolumeListLayout.removeAllViews();
            for (int i = 0; i < mVolumeAdapter.getCount(); i++)
            {
                View item = mVolumeAdapter.getView(i, null, null);
                item.setTag(i);
                item.setOnClickListener(mVolumeItemClick);
                mVolumeListLayout.addView(item);
            }
        });
    }

    /**
     * With no link connected the dialog is dismissed at once and nothing is sent; the volume
     * setter below behaves the same way.
     */
    private void setBeepInterval(int interval)
    {
        DialogUtils.showProgressDialog(this, getString(R.string.saving_changes), true);
        if (CameraCtrl.isConnected())
        {
            wifiMain.setBeepInterval(interval, this);
        }
        else if (bluetoothMain.isBluetoothConnected())
        {
            bluetoothMain.setBeepInterval(interval, this);
        }
        else
        {
            DialogUtils.dismissProgressDialog();
        }
    }

    private void setSoundLevel(int soundVolume)
    {
        DialogUtils.showProgressDialog(this, getString(R.string.saving_changes), true);
        if (CameraCtrl.isConnected())
        {
            wifiMain.setSoundLevel(soundVolume, this);
        }
        else if (bluetoothMain.isBluetoothConnected())
        {
            bluetoothMain.setSoundLevel(soundVolume, this);
        }
        else
        {
            DialogUtils.dismissProgressDialog();
        }
    }

    // The Fly6CE takes the option index, the other devices the interval value
    private View.OnClickListener mBeepItemClick = (View view) ->
    {
        int tag = (int) view.getTag();
        String option = mBeepList.get(tag).getOption();

        int interval = getRecordingInterval(option);
        // The Fly6CE gets the row index; other devices get the parsed interval, e.g. a "10 sec"
        // row sends 10 elsewhere but its index on the Fly6CE.
        setBeepInterval((deviceType == BluetoothDeviceType.Fly6CE ? tag : interval));
    };

    private View.OnClickListener mVolumeItemClick = (View view) ->
    {
        int tag = (int) view.getTag();
        String option = mVolumeList.get(tag).getOption();
        // Row text always comes from String.valueOf in initialize, so this parse cannot fail for
        // these rows.
        setSoundLevel(Integer.parseInt(option.trim()));
    };

    @Override
    public void onCommandResult(CommandType commandType, String result)
    {
        // Only the two set commands re-mark a list and close the dialog; other command types leave
        // it as is.
        switch (commandType)
        {
            case SET_BEEP_INTERVAL:
                setUpBeepInterval();
                DialogUtils.dismissProgressDialog();
                break;
            case SET_SOUND_LEVEL:
                setUpSoundVolume();
                DialogUtils.dismissProgressDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCommandError(CommandType commandType)
    {
        // Any error closes the dialog without re-marking, so the list keeps its previous
        // selection.
        DialogUtils.dismissProgressDialog();
    }

    @Override
    public void onCommandNoResponse(CommandType commandType)
    {

    }
}
