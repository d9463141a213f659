/*
 * Shows a device list and, when showTutorial gets a device id, overlays a blurred copy of the
 * screen holding a pager of tutorial pages for that device. showTutorial builds a fresh
 * TutorialPagerAdapter whose fragments carry the device id and page index. The single button's
 * label doubles as state: onClick advances while it reads Next and closes the overlay otherwise.
 * selectPage and onPageSelected keep that label in step with the current page, and closeTutorial
 * hides the overlay and drops the adapter.
 */
package com.callelia.cycliqplus2.tutorial;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.adapters.DeviceAdapter;
import com.callelia.cycliqplus2.bases.BaseActivity;
import com.callelia.cycliqplus2.models.CalleliaDeviceModel;
import com.callelia.cycliqplus2.utils.Utility;
import com.callelia.cycliqplus2.widget.CirclePageIndicator;

import java.util.List;

import jp.wasabeef.blurry.Blurry;

public  class TutorialActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener {
    private ViewPager viewPager;
    private TutorialPagerAdapter adapter;
    private CirclePageIndicator indicator;
    /**
     * Device id from the last showTutorial call; getFragment and selectPage read it, so it must be
     * set before any pager is built.
     */
    private int deviceId;
    /**
     * Index of the page the pager reports as current; updated only through onPageSelected and
     * reset to 0 for each new tutorial.
     */
    private int pageSelected = 0;
    /**
     * Single action button whose text, Next or Close, decides what onClick does.
     */
    public TextView button;
    /**
     * Overlay holding the blurred image and the tutorial pager; hidden until showTutorial runs.
     */
    private RelativeLayout mBlurLayout;
    private ImageView mBlurBgImg;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initialize();
    }

    private void initialize()
    {
        initToolbar(false,getString(R.string.tutorial),R.drawable.ico_back);
        viewPager= findViewById(R.id.tutorial_viewpager);
        viewPager.addOnPageChangeListener(this);
        indicator= findViewById(R.id.tutorial_indicator);
        button= findViewById(R.id.tutorial_btn);
        button.setOnClickListener(this);

        mBlurLayout = findViewById(R.id.tutorial_blur_container);
        mBlurLayout.setVisibility(View.GONE);
        mBlurBgImg = findViewById(R.id.tutorial_blur_img);
        mBlurBgImg.setImageDrawable(getResources().getDrawable(R.drawable.blur_tutorial_temp));


        RecyclerView mRecyclerView = findViewById(R.id.tutorial_recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setHasFixedSize(true);
        List<CalleliaDeviceModel> modelList = Utility.getDeviceList(true);

        DeviceAdapter mAdapter = new DeviceAdapter(this, modelList, DeviceAdapter.ScreenType.Tutorial);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Ids 1 and 2 get one page with Close; ids 3 to 5 get three pages starting at Next; other ids
     * only show the overlay and leave the pager and button as they were.
     */
    public void showTutorial(int i){
        mBlurLayout.setVisibility(View.VISIBLE);

        final TutorialActivity activity = this;
        Handler handler = new Handler();
        // Runs on this thread's Looper 100 ms later, after this method has returned and the pager
        // is set up; Blurry captures the tutorial layout, blurs it with radius 25 at one-fifth
        // sampling off the main thread and puts the result in the overlay image.
        handler.postDelayed(() -> Blurry.with(activity)
                .radius(25)
                .sampling(5)
                .async()
                .capture(activity.findViewById(R.id.tutorial_layout))
                .into(mBlurBgImg), 100);

        // Set before the setUp call because getFragment copies deviceId into each fragment's
        // arguments; pageSelected is reset since a new adapter starts at page 0.
        deviceId=i;
        pageSelected=0;
        switch (i)
        {
            case 1://fly6
                indicator.setVisibility(View.INVISIBLE);
                setUpFly6Viewpager();
                break;
            case 2://fly6v
                indicator.setVisibility(View.INVISIBLE);
                setUpFly6vViewpager();
                break;
            case 3://fly12
                indicator.setVisibility(View.VISIBLE);
                button.setText(getString(R.string.next));
                setUpFly12Viewpager();
                break;

            case 4://Fly6 CE
                indicator.setVisibility(View.VISIBLE);
                button.setText(getString(R.string.next));
                setUpFly6CEViewpager();
                break;

            case 5://Fly12 CE
                indicator.setVisibility(View.VISIBLE);
                button.setText(getString(R.string.next));
                setUpFly12CEViewpager();
                break;
        }
    }

    /**
     * Indexes at or past the page count, or calls after closeTutorial nulls the adapter, do
     * nothing. Page 2 of a three-page tutorial reads Close, pages 0 and 1 read Next, and
     * single-page tutorials always read Close.
     */
    public void selectPage(int i){
        if(adapter!=null && i< adapter.getCount()) {
            // When the page changes, ViewPager calls onPageSelected, which updates pageSelected
            // and calls this method again with the same index.
            viewPager.setCurrentItem(i);
            if(deviceId == 5 || deviceId == 4 || deviceId == 3) {
                switch (i) {
                    case 2:
                        button.setText(getString(R.string.close));
                        break;
                    case 1:
                    case 0:
                        button.setText(getString(R.string.next));
                        break;
                }
            }else{
                button.setText(getString(R.string.close));
            }
        }
    }
    
    /**
     * set up view pager for fly 12 CE
     */
    private void setUpFly12CEViewpager() {
        adapter=new TutorialPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(getFragment(0),"");
        adapter.addFragment(getFragment(1),"");
        adapter.addFragment(getFragment(2),"");
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
    }

    /**
     * set up view pager for fly 6 CE
     */
    private void setUpFly6CEViewpager() {
        adapter=new TutorialPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(getFragment(0),"");
        adapter.addFragment(getFragment(1),"");
        adapter.addFragment(getFragment(2),"");
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
    }
    
    /**
     * set up fly 12 viewpager
     */
    private void setUpFly12Viewpager() {
        adapter=new TutorialPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(getFragment(0),"");
        adapter.addFragment(getFragment(1),"");
        adapter.addFragment(getFragment(2),"");
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
    }

    /**
     * set up fly 6v viewpager
     */
    private void setUpFly6vViewpager() {
        button.setText(getString(R.string.close));
        adapter=new TutorialPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(getFragment(0),"");
        viewPager.setAdapter(adapter);
    }

    /**
     * set up fly 6 viewpager
     */
    private void setUpFly6Viewpager() {
        button.setText(getString(R.string.close));
        adapter=new TutorialPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(getFragment(0),"");
        viewPager.setAdapter(adapter);
    }

    /**
     * The keys deviceId and page must match the ones TutorialFragment reads in onCreateView.
     */
    private Fragment getFragment(int page)
    {
        Fragment f= new TutorialFragment();
        Bundle b=new Bundle();
        b.putInt("deviceId",deviceId);
        b.putInt("page",page);
        f.setArguments(b);
        return f;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Also reached when the user swipes, so the label follows the visible page and not just
        // button presses.
        pageSelected=position;
        selectPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // The label is the state: from page 0 of a three-page tutorial, Next calls selectPage(1);
        // on page 2 the label is Close and the overlay shuts. The comparison ignores case.
        if(button.getText().toString().equalsIgnoreCase(getString(R.string.next)))
            selectPage(pageSelected+1);
        else
            closeTutorial();

    }

    private void closeTutorial()
    {
        mBlurLayout.setVisibility(View.GONE);
        // Dropping the adapter makes later selectPage calls do nothing until showTutorial builds a
        // new one.
        adapter=null;
    }
}
