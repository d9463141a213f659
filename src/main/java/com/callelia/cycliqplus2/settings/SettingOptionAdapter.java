/*
 * Supplies list rows for SettingOption items, each showing the option's name, a check mark when
 * selected, and a dimmed style when disabled. Each row's views are looked up once, kept in a
 * Holder stored as the row's tag, and reused when the list recycles the row.
 */
package com.callelia.cycliqplus2.settings;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.models.SettingOption;

import java.util.List;

public class SettingOptionAdapter extends BaseAdapter {

    private List<SettingOption> mData;
    private Context mContext;

    /**
     * Keeps the given list itself, so changes to it appear after the list view refreshes.
     */
    SettingOptionAdapter(Context mContext, List<SettingOption> mData) {
        this.mContext = mContext;
        this.mData = mData;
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
        // The row position serves as the item id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // This new Holder is replaced by the stored one whenever a recycled row is passed in.
        Holder holder = new Holder();

        if (view == null) {
            // Inflated with no parent, so layout parameters from the row's root element are not
            // applied.
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_setting_option, null);
            holder.settingOptionLayout = view.findViewById(R.id.setting_option_layout);
            holder.settingOptionName = view.findViewById(R.id.setting_option_name);
            holder.settingOptionInfo = view.findViewById(R.id.setting_option_info);
            holder.settingCheck = view.findViewById(R.id.setting_option_check);
            view.setTag(holder);
        } else
            holder = (Holder) view.getTag();

        holder.settingCheck.setVisibility(View.INVISIBLE);
        SettingOption settingOption = mData.get(i);
        // The option "0" is shown as the localized "off" text, and any other option is shown
        // verbatim.
        holder.settingOptionName.setText(settingOption.getOption().equals("0") ? mContext.getString(R.string.off) : settingOption.getOption());

        if (settingOption.isSelected())
            holder.settingCheck.setVisibility(View.VISIBLE);
        else
            holder.settingCheck.setVisibility(View.INVISIBLE);

        // Both branches set the enabled state and text color, because a recycled row may carry the
        // other state.
        if (settingOption.isEnabled()) {
            holder.settingOptionLayout.setEnabled(true);
            holder.settingOptionName.setTextColor(Color.WHITE);
        } else {
            holder.settingOptionLayout.setEnabled(false);
            holder.settingOptionName.setTextColor(mContext.getResources().getColor(R.color.settings_disabled_text));
        }

        return view;
    }

    public class Holder {

        ImageView settingOptionInfo, settingCheck;
        TextView settingOptionName;
        LinearLayout settingOptionLayout;

    }
}
