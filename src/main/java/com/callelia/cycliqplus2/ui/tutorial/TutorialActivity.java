/*
 * Shows a list of devices and, over it, a three-page swipeable tutorial for the device id passed
 * to showTutorial. showTutorial reveals the overlay, stores the id and builds a fresh pager
 * adapter whose pages are TutorialFragment instances carrying that id and a page index. Paging and
 * the single button share state: onPageSelected records the current page and calls selectPage,
 * which sets the button to Next or Close, and onClick reads that text to decide whether to advance
 * or to hide the overlay. closeTutorial drops the adapter, so selectPage does nothing until
 * showTutorial runs again.
 */
package com.callelia.cycliqplus2.ui.tutorial;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.model.CalleliaDeviceModel;
import com.callelia.cycliqplus2.ui.adapters.DeviceAdapter;
import com.callelia.cycliqplus2.ui.bases.BaseActivity;
import com.callelia.cycliqplus2.ui.custom.CirclePageIndicator;
import com.callelia.cycliqplus2.utils.Utility;

import java.util.List;

public class TutorialActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager viewPager;
    private CirclePageIndicator indicator;
    private TutorialPagerAdapter adapter;
    /**
     * getFragment copies this id into each page, so it must be set before the pages are built.
     */
    private int deviceId;
    public TextView button;
    /**
     * Index last reported by onPageSelected; selectPage itself never changes it, and onClick
     * advances from it.
     */
    private int pageSelected = 0;

    /**
     * Overlay holding the pager, indicator and button; hidden at start and again by closeTutorial.
     */
    private RelativeLayout mBlurLayout;
    private ImageView mBlurBgImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        init();
    }

    private void init() {
        initToolbar(false, getString(R.string.tutorial), R.drawable.ico_back);

        viewPager = findViewById(R.id.tutorial_viewpager);
        viewPager.addOnPageChangeListener(this);
        indicator = findViewById(R.id.tutorial_indicator);
        button = findViewById(R.id.tutorial_btn);
        button.setOnClickListener(this);

        mBlurLayout = findViewById(R.id.tutorial_blur_container);
        mBlurLayout.setVisibility(View.GONE);

        mBlurBgImg = findViewById(R.id.tutorial_blur_img);
        mBlurBgImg.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.blur_tutorial_temp, null));

        RecyclerView recyclerView = findViewById(R.id.tutorial_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        List<CalleliaDeviceModel> deviceList = Utility.getDeviceList(this,false);
        DeviceAdapter deviceAdapter = new DeviceAdapter(this,deviceList,DeviceAdapter.ScreenType.Tutorial);

        recyclerView.setAdapter(deviceAdapter);

    }

    /**
     * The id is stored before the setUp call because getFragment reads the field, and pageSelected
     * is reset so the first Next goes to page 1. Ids 3, 4, 5 and 6 each get three pages and a Next
     * button; any other id only makes the overlay visible.
     */
    public void showTutorial(int deviceId) {
        mBlurLayout.setVisibility(View.VISIBLE);
        Handler uiHandler = new Handler();
        this.deviceId = deviceId;
        pageSelected = 0;
        switch (deviceId) {
            case 3:
                indicator.setVisibility(View.VISIBLE);
                button.setText(getString(R.string.next));
                setUpFly12Viewpager();
                break;

            case 4:
                indicator.setVisibility(View.VISIBLE);
                button.setText(getString(R.string.next));
                setUpFly6CEViewpager();
                break;

            case 5:
                indicator.setVisibility(View.VISIBLE);
                button.setText(getString(R.string.next));
                setUpFly12CEViewpager();
                break;

            case 6:
                indicator.setVisibility(View.VISIBLE);
                button.setText(getString(R.string.next));
                setUpFly6CE3Viewpager();
                break;
        }
    }

    /**
     * Calls are ignored when no adapter is set, as after closeTutorial, or when pageNum is past
     * the last page: with three pages, selectPage(3) does nothing. For ids 3 to 6, pages 0 and 1
     * show Next and page 2 shows Close.
     */
    public void selectPage(int pageNum) {
        if (adapter != null && pageNum < adapter.getCount()) {
            // When the page changes, this fires onPageSelected, which updates pageSelected and
            // calls this method again with the same number.
            viewPager.setCurrentItem(pageNum);

            if (deviceId == 5 || deviceId == 4 || deviceId == 3 || deviceId == 6) {
                switch (pageNum) {
                    case 0:
                    case 1:
                        button.setText(getString(R.string.next));
                        break;
                    case 2:
                        button.setText(getString(R.string.close));
                        break;
                }
            } else {
                button.setText(getString(R.string.close));
            }
        }
    }

    /**
     * Each setUp method builds a new adapter with pages 0, 1 and 2 for the current deviceId, sets
     * it on the pager and only then attaches the indicator; the four differ only in their notes.
     */
    private void setUpFly6CE3Viewpager() {
        adapter = new TutorialPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(getFragment(0), "");// power on
        adapter.addFragment(getFragment(1), "");// ble
        adapter.addFragment(getFragment(2), "");// master reset
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
    }

    private void setUpFly12CEViewpager() {
        adapter = new TutorialPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(getFragment(0), "");// power on
        adapter.addFragment(getFragment(1), "");// ble
        adapter.addFragment(getFragment(2), "");// master reset
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
    }

    private void setUpFly6CEViewpager() {
        adapter = new TutorialPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(getFragment(0), "");// power on
        adapter.addFragment(getFragment(1), "");// ble
        adapter.addFragment(getFragment(2), "");// master reset
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
    }

    private void setUpFly12Viewpager() {
        adapter = new TutorialPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(getFragment(0), "");// reset one
        adapter.addFragment(getFragment(1), "");// reset two
        adapter.addFragment(getFragment(2), "");// reset three
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
    }

    /**
     * The "deviceId" and "page" keys must match those TutorialFragment reads in onCreateView.
     */
    private Fragment getFragment(int page) {
        TutorialFragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        args.putInt("deviceId", deviceId);
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        pageSelected = position;
        selectPage(position);
    }

    /**
     * The button's own text is the state: if it reads Next, ignoring case, the pager moves to
     * pageSelected + 1, otherwise the overlay closes. Example: on page 1 a tap selects page 2,
     * which turns the text into Close, so the next tap closes.
     */
    @Override
    public void onClick(View view) {
        if (button.getText().toString().equalsIgnoreCase(getString(R.string.next))) {
            selectPage(pageSelected + 1);
        } else {
            closeTutorial();
        }
    }

    /**
     * With the adapter null, later selectPage calls return at once until showTutorial sets a new
     * one.
     */
    private void closeTutorial() {
        mBlurLayout.setVisibility(View.GONE);
        adapter = null;
    }
}
