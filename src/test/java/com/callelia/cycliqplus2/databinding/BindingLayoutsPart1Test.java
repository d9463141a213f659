package com.callelia.cycliqplus2.databinding;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;

import com.callelia.cycliqplus2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The hand-written bindings find every view of their layouts: each Impl casts its slots to the
 * field types, so a missing id, a wrong view class or a wrong slot count fails here.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingLayoutsPart1Test {

    private final Context context =
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    private View inflate(int layout) {
        return LayoutInflater.from(context).inflate(layout, null, false);
    }

    private static void assertFields(Object... fields) {
        for (Object field : fields) {
            assertNotNull(field);
        }
    }

    @Test
    public void eachLayoutFillsEveryFieldOfItsBinding() {
        ToolbarBinding toolbar = new ToolbarBindingImpl(null, inflate(R.layout.toolbar));
        assertFields(toolbar.toolbar, toolbar.toolbarIconTitleContainer,
                toolbar.toolbarCenterImage, toolbar.toolbarCenterText);

        ToolbarLoadingBinding loading = new ToolbarLoadingBindingImpl(null, inflate(R.layout.toolbar_loading));
        assertFields(loading.toolbar, loading.toolbarIconTitleContainer,
                loading.toolbarCenterImage, loading.toolbarCenterText, loading.myProgressBar);

        ScanningListBinding list = new ScanningListBindingImpl(null, inflate(R.layout.scanning_list));
        assertFields(list.layout, list.scanningListRecyclerView, list.scanningDownloadingUpdate,
                list.updateProgress, list.updateProgressPercentage, list.updateProgressTotal,
                list.searchScanAgain);

        ScanningSearchBinding search = new ScanningSearchBindingImpl(null, inflate(R.layout.scanning_search));
        assertFields(search.layout, search.searchingTextLayout, search.searchingDotText);

        new ScanningNoDeviceBindingImpl(null, inflate(R.layout.scanning_no_device));

        SidemenuBinding side = new SidemenuBindingImpl(null, inflate(R.layout.sidemenu));
        assertFields(side.sideDetailsLayout, side.sideDeviceType, side.sideDeviceDisconnect,
                side.sideSettings, side.sideEditVideoLayout, side.sideHighlightReelLayout,
                side.sideMyVideosLayout, side.sideFaqLayout, side.sideContactSupportLayout,
                side.sideAboutCalleliaLayout, side.sideDeviceRegistrationLayout,
                side.sideDevelopersLayout, side.sideVersion);

        BlurTooltipBinding tooltip = new BlurTooltipBindingImpl(null, inflate(R.layout.blur_tooltip));
        assertFields(tooltip.blurViewButton, tooltip.blurViewClose, tooltip.blurViewGrayText,
                tooltip.blurViewImage, tooltip.blurViewMessage, tooltip.blurViewTitle,
                tooltip.blurViewWebsite, tooltip.buttons, tooltip.diagnosticLinearLayout,
                tooltip.reportId);

        FragmentMainBinding main = new FragmentMainBindingImpl(null, inflate(R.layout.fragment_main));
        assertFields(main.constraintLayout, main.mainRecordContainer, main.mainThirdRow,
                main.playbackContainer, main.stravaContainer, main.mainDisconnectText,
                main.mainStravaText, main.mainFouthRow, main.mainSdImg);

        FragmentCeDashboardBinding ce = new FragmentCeDashboardBindingImpl(null, inflate(R.layout.fragment_ce_dashboard));
        assertFields(ce.linearLayout2, ce.mainBatteryImg, ce.mainDisconnectContainer,
                ce.mainFouthRow, ce.mainSettingsText, ce.mainRecordText);
    }
}
