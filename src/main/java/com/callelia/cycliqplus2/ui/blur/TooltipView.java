/*
 * Overlay that shows a tooltip from a TooltipModel. setDisplay compares the title with string
 * resources to decide whether to show a Format button and whether the message is shown as a report
 * id, while setDisplayFWUpdate always shows a Visit Website button. The visitWebsiteButton flag
 * set by these methods decides what onClickButton does. Every click handler calls the stored
 * listener, so one display method must run before any click.
 */
package com.callelia.cycliqplus2.ui.blur;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.model.TooltipModel;
import com.callelia.cycliqplus2.data.preferences.SharedPrefUtility;
import com.callelia.cycliqplus2.databinding.BlurTooltipBinding;
import com.callelia.cycliqplus2.utils.Utility;

public class TooltipView extends RelativeLayout implements View.OnClickListener {
    private Context mContext;
    private TooltipViewListener mTooltipViewListener;

    /**
     * True makes the extra button open the website; false makes it set the format-SD preference.
     * setDisplay only sets it to false, and only for the two warning titles.
     */
    private boolean visitWebsiteButton;

    private BlurTooltipBinding mBinding;
    private SharedPrefUtility sharedPrefUtility;

    public TooltipView(@NonNull Context context) {
        super(context);
        mContext = context;
        init();
    }

    public TooltipView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public TooltipView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        sharedPrefUtility = new SharedPrefUtility(mContext);
        mBinding = BlurTooltipBinding.inflate(inflater, this, true);

        mBinding.blurViewClose.setOnClickListener(this);
        mBinding.blurViewButton.setOnClickListener(this);

        // The extra button has its own handler rather than the shared onClick.
        mBinding.blurViewWebsite.setOnClickListener(this::onClickButton);
    }

    public void setDisplay(TooltipModel model, TooltipViewListener listener) {
        mTooltipViewListener = listener;
        this.setVisibility(VISIBLE);
        // Titles are matched by exact text against the localized strings. A null title throws
        // NullPointerException.
        if (model.title.equals(mContext.getString(R.string.locked_files_warning_title)) || model.title.equals(mContext.getString(R.string.sd_card_warning_title))){
            visitWebsiteButton = false;
            mBinding.blurViewWebsite.setVisibility(View.VISIBLE);
            mBinding.blurViewWebsite.setText("Format");
        } else {
            // INVISIBLE keeps the button's space in the layout, unlike GONE.
            mBinding.blurViewWebsite.setVisibility(View.INVISIBLE);
        }

        // Diagnostics shows the message as a report id. Other titles show the message view and
        // hide the report id layout.
        if (model.title.equals(mContext.getString(R.string.tt_diagnostics_title))){
            mBinding.blurViewMessage.setVisibility(GONE);
            mBinding.diagnosticLinearLayout.setVisibility(VISIBLE);
            mBinding.reportId.setText(model.message);
        } else {
            mBinding.blurViewMessage.setVisibility(VISIBLE);
            mBinding.diagnosticLinearLayout.setVisibility(GONE);
            mBinding.blurViewMessage.setText(model.message);
        }

        mBinding.blurViewGrayText.setVisibility(VISIBLE);
        mBinding.blurViewGrayText.setText(model.grayTitle);
        mBinding.blurViewImage.setImageResource(model.imageResource);
        mBinding.blurViewTitle.setText(model.title);
        mBinding.blurViewButton.setText(model.buttonText);
    }

    /**
     * Fills the same views as setDisplay, but always in the non-diagnostics layout with the gray
     * text hidden.
     */
    public void setDisplayFWUpdate(TooltipModel model, TooltipViewListener listener) {
        mTooltipViewListener = listener;
        this.setVisibility(VISIBLE);
        if (model.title.equals("Update Firmware")) {
            visitWebsiteButton = false;
            mBinding.blurViewWebsite.setVisibility(View.VISIBLE);
            mBinding.blurViewWebsite.setText("Visit Website");
        }
        // Whatever the title, the website button ends up visible with the text "Visit Website",
        // and visitWebsiteButton ends up true.
        visitWebsiteButton = true;
        mBinding.blurViewWebsite.setVisibility(View.VISIBLE);
        mBinding.blurViewWebsite.setText("Visit Website");
        mBinding.blurViewGrayText.setVisibility(INVISIBLE);
        mBinding.blurViewImage.setImageResource(model.imageResource);
        mBinding.blurViewTitle.setText(model.title);
        mBinding.blurViewMessage.setVisibility(VISIBLE);
        mBinding.diagnosticLinearLayout.setVisibility(GONE);
        mBinding.blurViewMessage.setText(model.message);
        mBinding.blurViewButton.setText(model.buttonText);
    }

    /**
     * Shared by the close icon and the main button: both hide the view before notifying the
     * listener.
     */
    @Override
    public void onClick(View v) {
        this.setVisibility(GONE);
        mTooltipViewListener.onCloseClick();
    }

    /**
     * In website mode it opens the link and hides the view. In format mode it only sets the
     * preference and leaves the view visible. In both cases the listener's onCloseClick follows.
     */
    public void onClickButton(View view) {
        if (visitWebsiteButton) {
            Utility.openLink(mContext, "https://qsg.example/ce603/");
            this.setVisibility(GONE);
        }else{
            sharedPrefUtility.setFormatSd(true);
        }
        mTooltipViewListener.onCloseClick();
    }

    public interface TooltipViewListener {
        void onCloseClick();
    }
}
