/*
 * Shows a list of setting choices as rows, each holding the option text, a radio button and a
 * divider line above it. Each row view keeps a Holder of its child views as its tag, so a reused
 * row does not need to look them up again. At bind time the row is set from its SettingOption: the
 * radio button is shown only when the option is selected, and the row is dimmed when the option is
 * disabled.
 */
package com.callelia.cycliqplus2.ui.settings;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.model.SettingOption;

import java.util.List;

public class SettingOptionAdapter extends BaseAdapter {

  private List<SettingOption> mData;
  private Context mContext;

  /**
   * Holds the row's child views so that getView can find them again through the row's tag.
   */
  public static class Holder {
    LinearLayout settingOptionLayout;
    TextView settingOptionName;
    ImageView settingOptionInfo;
    RadioButton settingCheck;
    View settingsLine;
  }

  SettingOptionAdapter(Context pContext, List<SettingOption> pData) {
    this.mContext = pContext;
    this.mData = pData;
  }

  @Override
  public int getCount() {
    return mData.size();
  }

  @Override
  public Object getItem(int i) {
    return mData.get(i);
  }

  @Override
  public long getItemId(int i) {
    // The row position is used as the id, so an id follows a position rather than a particular
    // option.
    return i;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup viewGroup) {
    Holder holder = new Holder();
    // A new row is inflated and tagged with its Holder, while a reused row gets its Holder back
    // from the tag. This works only because every convertView that comes back was inflated and
    // tagged here.
    if (convertView == null) {
      convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_setting_option, null);
      holder.settingOptionLayout = (convertView).findViewById(R.id.setting_option_layout);
      holder.settingOptionName = convertView.findViewById(R.id.setting_option_name);
      holder.settingOptionInfo = convertView.findViewById(R.id.setting_option_info);
      holder.settingCheck = convertView.findViewById(R.id.setting_option_check);
      holder.settingsLine = convertView.findViewById(R.id.settings_line);
      convertView.setTag(holder);
    } else {
      holder = (Holder) convertView.getTag();
    }
    holder.settingCheck.setVisibility(View.INVISIBLE);
    final SettingOption data = mData.get(position);

    // The divider is hidden on the first row so lines appear only between rows.
    if (position == 0) {
      holder.settingsLine.setVisibility(View.GONE);
    } else {
      holder.settingsLine.setVisibility(View.VISIBLE);
    }
    // An option value of "0" is shown as the localized off text, and any other value is shown as
    // it is, so "30" stays "30".
    holder.settingOptionName.setText(
        data.getOption().equals("0") ? mContext.getString(R.string.off) : data.getOption());
    if (data.isSelected()) {
      holder.settingCheck.setVisibility(View.VISIBLE);
    } else {
      holder.settingCheck.setVisibility(View.INVISIBLE);
    }
    // A disabled option keeps its row but disables the layout and uses the disabled text color. An
    // enabled option turns the layout back on and uses white, because a reused row may still carry
    // the other state.
    if (data.isEnabled()) {
      holder.settingOptionLayout.setEnabled(true);
      holder.settingOptionName.setTextColor(Color.WHITE);
    } else {
      holder.settingOptionLayout.setEnabled(false);
      holder.settingOptionName.setTextColor(
          ContextCompat.getColor(mContext, R.color.settings_disabled_text));
    }
    return convertView;
  }

}
