package com.calmelia.iot.ui.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.calmelia.iot.R;
import com.calmelia.iot.model.DevVo;
import com.calmelia.iot.model.UserVo;
import com.calmelia.iot.model.WeatherPmVo;
import com.calmelia.iot.ui.fragment.IDevUpdateFragment;
import com.calmelia.iot.ui.widget.CircleIndicator;
import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.cache.CacheHelper;
import com.calmelia.iotsdk.entity.McuData;
import com.calmelia.iotsdk.entity.jo.UserJo;
import com.calmelia.iotsdk.entity.jo.WeatherPmJo;
import com.calmelia.iotsdk.entity.po.LocationPo;
import com.calmelia.iotsdk.entity.po.WeatherPmPo;
import com.calmelia.iotsdk.http.HttpResp;
import com.calmelia.iotsdk.persist.PersistClient;
import com.calmelia.iotsdk.util.DialogUtils;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.util.ArrayList;

/**
 * Window mode base Activity.
 * 
 * You can show device status or control panel on the screen.
 * 
 */
public abstract class BaseWindowActivity<MCUDATA extends McuData> extends BaseDeviceActivity<MCUDATA> implements GestureDetector.OnGestureListener, View.OnTouchListener {

    //Gesture detection distance
    private static final int FLING_MIN_DISTANCE = 80;
    //Gesture detection velocity
    private static final int FLING_MIN_VELOCITY = 150;
    
    /**
     * Screen flags are not stored; the current screen is held as the boolean mIsStatusScreen
     * instead.
     */
    protected static final int SCREEN_FLAG_STATUS = 1;  //device status screen
    protected static final int SCREEN_FLAG_PANEL = 2;   //device control panel
    
    /**
     * Values chosen by onMainCtrlClick; PANEL means the button leads to the panel, so it is set
     * while the status screen shows, and STATUS is set while the panel shows.
     */
    protected static final int CTRL_BTN_FLAG_PANEL = 1; //to panel view button
    protected static final int CTRL_BTN_FLAG_STATUS = 2;    //to status view button
    protected static final int CTRL_BTN_FLAG_WIFI = 4;    //to offline alert button
    protected static final int CTRL_BTN_FLAG_ADD = 5;     //to add device button
    
    //States to save
    private static final String KEY_CUR_CTRL_FLAG = "CUR_CTRL_FLAG";
    private static final String KEY_CUR_SCREEN_FLAG = "CUR_SCREEN_FLAG";
    private static final String KEY_LAST_CTRL_FLAG = "LAST_CTRL_FLAG";
    private static final String KEY_LAST_SCREEN_FLAG = "LAST_SCREEN_FLAG";
    
    //main layout view
    @Bind(R.id.root_main) PercentRelativeLayout rootMain;
    //top toolbar: main menu & add device
    @Bind(R.id.ll_toolbar_add) LinearLayout llToolbarAdd;
    @Bind(R.id.btn_menu) ImageView btnMenu;
    @Bind(R.id.ll_menu) LinearLayout llMenu;
    //view pagers to show screen views
    @Bind(R.id.vp_dev_status) ViewPager vpDevStatus;
    @Bind(R.id.vp_dev_panel) ViewPager vpDevPanel;
    //page indicator & screen switching button
    @Bind(R.id.ci_pager_indicator) CircleIndicator ciPagerIndicator;
    @Bind(R.id.btn_main_control) ImageButton btnMainControl;
    
    //currently control button flag
    protected int mCtrlBtnFlag;
    //control button last flag(for restoring from killed activity)
	protected int mLastCtrlFlag = CTRL_BTN_FLAG_PANEL;
	//currently status switching flag: true if status view is on the screen
    protected boolean mIsStatusScreen;
    //screen switching last flag(for restoring from killed activity)
	protected boolean mLastScreenFlag = true;
    
    //device status view pagers adapter
    protected DevStatusPagerAdapter mDevStatusAdapter;
    //device control panel pager adapter
    protected DevPanelPagerAdapter mDevPanelAdapter;
    
    protected UserVo mUserVo;   //user settings
    protected GestureDetector mGestureDetector;   //gesture detector
    
    /**
     * Only runs the restore when a saved bundle exists; fresh starts keep the field defaults
     * (panel button, status screen).
     */
    @Override
    protected void restoreData(Bundle savedInstanceState) {
        super.restoreData(savedInstanceState);
        if (savedInstanceState != null) {
            mCtrlBtnFlag = savedInstanceState.getInt(KEY_CUR_CTRL_FLAG);
            mIsStatusScreen = savedInstanceState.getBoolean(KEY_CUR_SCREEN_FLAG);
			mLastCtrlFlag = savedInstanceState.getInt(KEY_LAST_CTRL_FLAG);
			mLastScreenFlag = savedInstanceState.getBoolean(KEY_LAST_SCREEN_FLAG);
        }
    }

    @Override
    protected void saveData(Bundle outState) {
        super.saveData(outState);
        outState.putInt(KEY_CUR_CTRL_FLAG, mCtrlBtnFlag);
        outState.putBoolean(KEY_CUR_SCREEN_FLAG, mIsStatusScreen);
		outState.putInt(KEY_LAST_CTRL_FLAG, mLastCtrlFlag);
		outState.putBoolean(KEY_LAST_SCREEN_FLAG, mLastScreenFlag);
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main_window;
    }

    @Override
    protected void initView() {
        //init device status view pager
        mDevStatusAdapter = new DevStatusPagerAdapter(getSupportFragmentManager());
        //init control panel view pager
        mDevPanelAdapter = new DevPanelPagerAdapter(getSupportFragmentManager());
        //init data
        initData();

        updatePagerAdapter();
        //setup status view pager
        vpDevStatus.setAdapter(mDevStatusAdapter);
        vpDevStatus.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                //update selected item in Activity
                mCurDevIndex = position;
                //on status view pager page selected callback
                onPagerStatusSelected();
            }
        });
        //setup control panel view pager
        vpDevPanel.setAdapter(mDevPanelAdapter);
        vpDevPanel.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurDevIndex = position;
                onPagerPanelSelected();
            }
        });
        
        //setup circle indicator
        ciPagerIndicator.setVisibility(View.VISIBLE);
        ciPagerIndicator.setViewPager(vpDevStatus);

        //default show status view
        vpDevStatus.setVisibility(View.VISIBLE);
        vpDevPanel.setVisibility(View.GONE);
        
        //add gesture listeners
        rootMain.setOnTouchListener(this);
        mGestureDetector = new GestureDetector(this, this);

        //show loading view
        rlMainLoading.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        mDeviceList = new ArrayList<DevVo<MCUDATA>>();
    }
    
    /**
     * The last saved screen and button state is copied back before the base class refreshes, so a
     * reload does not reset the view.
     */
    @Override
    protected void updateData() {
    	//restore last screen and button status
    	mCtrlBtnFlag = mLastCtrlFlag;
    	mIsStatusScreen = mLastScreenFlag;
    	super.updateData();
    }

    /**
     * Remembers the selected device by mac rather than index, so the selection survives a
     * reordered device list.
     */
    @Override
    protected void saveLastStat() {
        int curIndex = vpDevStatus.getCurrentItem();
        //get current device's mac
        if (mDeviceList != null && curIndex < mDeviceList.size()) {
            mLastSelMac = mDeviceList.get(curIndex).mac;
        } else {
            mLastSelMac = null;
        }
        //save current screen and button status
		mLastCtrlFlag = mCtrlBtnFlag;
        mLastScreenFlag = mIsStatusScreen;
    }
    
    @Override
    protected void restoreLastStat() {
        int lastIndex = findIndexByMac(mLastSelMac);
        // A missing mac (device removed or never saved) falls back to the first device.
        if (lastIndex < 0) {
            lastIndex = 0;
        }
        //restore current device index
        mCurDevIndex = lastIndex;
        //restore last screen and button status
        mIsStatusScreen = mLastScreenFlag;
        mCtrlBtnFlag = mLastCtrlFlag;
        if (mIsStatusScreen) {
            vpDevStatus.setVisibility(View.VISIBLE);
            vpDevPanel.setVisibility(View.GONE);
        } else {
            vpDevStatus.setVisibility(View.GONE);
            vpDevPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With no devices the main button only offers adding one, and the pager indicator is hidden.
     */
    @Override
    protected void initNoView() {
        //default no view
        mIsStatusScreen = true;
        ciPagerIndicator.setVisibility(View.GONE);
        //main control button: just show add button
        btnMainControl.setBackgroundResource(R.drawable.btn_main_ctrl_add_selector);
        mCtrlBtnFlag = CTRL_BTN_FLAG_ADD;
    }

    /**
     * On Menu button clicked.
     */
    @Override
    @OnClick(R.id.ll_menu)
    protected void onMenuClick() {
        super.onMenuClick();
    }

    /**
     * On Add button clicked.
     */
    @Override
    @OnClick(R.id.ll_toolbar_add)
    protected void onAddClick() {
        super.onAddClick();
    }
    
    /**
     * Main Control button click: on switch button clicked.
     */
    @OnClick(R.id.btn_main_control) 
    void onMainCtrlClick() {
        switch (mCtrlBtnFlag) {
        case CTRL_BTN_FLAG_PANEL: {	//auto change to control panel
            DevVo<MCUDATA> curDevice = getCurDevice();
            // A device counts as locked only for non-master users; a null current device still
            // lets the switch go ahead.
            if (curDevice != null && !curDevice.isMaster && curDevice.isLock) { //not master and lock, you can't control
                DialogUtils.showDialog(this, "设备已锁定", "设备已被主人锁定，您无法控制该设备", false);
            } else {
                //play button scale action
                btnMainControl.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_action));

                btnMainControl.setBackgroundResource(R.drawable.btn_main_ctrl_stat_selector);

                //switch to control panel view pager
                vpDevPanel.setVisibility(View.VISIBLE);
                vpDevStatus.setVisibility(View.GONE);
                //update current item
                vpDevPanel.setCurrentItem(vpDevStatus.getCurrentItem(), false);
                
                //play panel view pager scale action
                vpDevPanel.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale2_action));
                // The indicator follows whichever pager is visible.
                ciPagerIndicator.setViewPager(vpDevPanel);
                
                mCtrlBtnFlag = CTRL_BTN_FLAG_STATUS;
                mIsStatusScreen = false;
                
                onSwitchToPanelView();
            }
        } break;
        case CTRL_BTN_FLAG_STATUS: {    //auto change to status screen
            //play button scale action
            btnMainControl.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_action));

            btnMainControl.setBackgroundResource(R.drawable.btn_main_ctrl_panel_selector);

            //switch to status view pager
            vpDevStatus.setVisibility(View.VISIBLE);
            vpDevPanel.setVisibility(View.GONE);
            //update current item
            vpDevStatus.setCurrentItem(vpDevPanel.getCurrentItem(), false);
            ciPagerIndicator.setViewPager(vpDevStatus);
            
            mCtrlBtnFlag = CTRL_BTN_FLAG_PANEL;
            mIsStatusScreen = true;
            
            onSwitchToStatusView();
        } break;
        case CTRL_BTN_FLAG_WIFI: {  //show device offline alert
            showOfflineAlert();
        } break;
        case CTRL_BTN_FLAG_ADD: {   //add device
            showAddDeviceAlert();
        } break;
        default:    //do nothing
            break;
        }
    }

    /* 
     * OVERRIDES:
     */
    /**
     * On device list updated.
     */
    @Override
    protected void onDevListUpdate() {
        //update view pagers
        updatePagerAdapter();

        //update pager indicator
        updatePagerIndicator();
    }

    /**
     *  Update pager adapter.
     */
    private void updatePagerAdapter() {
        // Fetches weather for every device before the adapters are refreshed, so each page binds
        // with at least cached data.
        if (mDeviceList != null && !mDeviceList.isEmpty()) {
            //update location pm data for each device
            for (int i = 0; i < mDeviceList.size(); i++) {
            	DevVo<MCUDATA> devAdd = mDeviceList.get(i);
            	if (devAdd != null) {
            		updateDeviceWeatherData(devAdd, i);
            	}
            }
        }
        mDevStatusAdapter.notifyDataSetChanged();
        mDevPanelAdapter.notifyDataSetChanged();
    }

    /**
     * Update circle indicator.
     */
    private void updatePagerIndicator() {
        // One or zero devices need no indicator; INVISIBLE keeps its layout space, unlike GONE in
        // initNoView.
        if (mDeviceList != null && mDeviceList.size() > 1) { //show pager indicator
            ciPagerIndicator.setVisibility(View.VISIBLE);
            ciPagerIndicator.setViewPager(vpDevStatus);
        } else {    //hide page indicator
            ciPagerIndicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Selected device get pm25and update corresponding views.
     * @param devVo
     * 			:devVo info
     * @param index
     * 			:current index
     */
    protected void updateDeviceWeatherData(DevVo<MCUDATA> devVo, final int index) {
    	if (devVo != null) {
    		String province = devVo.getProvince();
    		String city = devVo.getCity();
    		String district = devVo.getDistrict();
    		devVo.weatherVo = doGetWeatherPm(province, city, district, index);
    	}
    }
    
    /**
     * Get device city PM data from cache and server.
     * @param province
     * @param city
     * @param district
     * @param index
     */
    protected WeatherPmVo doGetWeatherPm(String province, String city, String district, final int index) {
    	LocationPo locPo = PersistClient.read(this, LocationPo.class);
    	// Fallback when neither the device nor the saved location gives a province or city;
    	// district has no fixed fallback and may stay null.
    	String defaultProvince = "北京市";
        String defaultCity = "北京市";
        String defaultDistrict = null;
    	if (locPo != null && !TextUtils.isEmpty(locPo.province)) {
    		defaultProvince = locPo.province;
    	}
        if (locPo != null && !TextUtils.isEmpty(locPo.city)) {
            defaultCity = locPo.city;
        }
        if (locPo != null && !TextUtils.isEmpty(locPo.district)) {
            defaultDistrict = locPo.district;
        }
    	if (TextUtils.isEmpty(province)) {
    		province = defaultProvince;
    	}
    	if (TextUtils.isEmpty(city)) {
    		city = defaultCity;
    	}
        if (TextUtils.isEmpty(district)) {
            district = defaultDistrict;
        }
        // Key is the plain concatenation of the parts, e.g. province "A", city "B", district null
        // gives "AB", so different splits of the same text share one cache entry.
        final String cacheKey = getWeatherKey(province, city, district);
        WeatherPmPo wpPo = (WeatherPmPo)CacheHelper.getInstance().get(cacheKey);
        // wpPo may be null on a cache miss; the result is still returned and later filled in by
        // the network callback.
        final WeatherPmVo weatherPmVo = new WeatherPmVo(wpPo);
        final String cityFinal = city;
        weatherPmVo.city = city;
        // Show the cached (possibly empty) values at once when this device is on screen; the
        // server reply below replaces them later.
        if (index == mCurDevIndex) { //update current view immediately
            updateCurWeatherView(weatherPmVo);
        }
        // The callback captures index, not the device, so if the list is reordered or shrunk
        // before the reply arrives, the result lands on whatever device now sits at that position,
        // or is dropped when index is out of range.
        HttpAgent.getWeatherPmInfo(this, province, city, district, 0, new HttpResp.HttpRespListener() {
            @Override
            public void onGotResp(HttpResp resq) {
                //parse returned data
                if (resq != null && resq.success) {
                    WeatherPmJo wpJo = (WeatherPmJo)resq.extras.get(HttpAgent.EXTRA_RESP_WEATHER_PM_JO);
                    if (wpJo != null) {
                        WeatherPmPo wpPo = new WeatherPmPo(wpJo, cacheKey);
                        //cache profile data
                        CacheHelper.getInstance().set(cacheKey, wpPo);
                        //create vo from jo & update views
                        WeatherPmVo weatherPmVo = new WeatherPmVo(wpPo);
                        weatherPmVo.city = cityFinal;
                        //update current weather view
                        if (index == mCurDevIndex) {
                            updateCurWeatherView(weatherPmVo);
                        }

                        //update pm value to devicesList
                        if (mDeviceList != null && mDeviceList.size() > index) {
                            mDeviceList.get(index).weatherVo = weatherPmVo;
                        }

                        //judge  if do send notice
                        DevVo<MCUDATA> toUpdate = null;
                        // With an empty list the reply builds a throwaway DevVo that nothing
                        // reads, so no PM notice is judged in that case.
                        if (mDeviceList != null && !mDeviceList.isEmpty()) {
                            if (mDeviceList.size() > index) {
                                toUpdate = mDeviceList.get(index);
                                if (toUpdate.weatherVo != null) {
                                    judgeShowPmNotify(toUpdate.name, cityFinal, toUpdate.weatherVo.pm25);
                                }
                            }
                        } else {
                            toUpdate = new DevVo<MCUDATA>();
                            toUpdate.weatherVo = weatherPmVo;
                        }
                        // Only the status adapter is refreshed, because the weather data is shown
                        // on the status pages.
                        mDevStatusAdapter.notifyDataSetChanged();
                        
                    }
                }
            }
        });
    	return weatherPmVo;
    }
    
    /**
     * Update view when weather & PM data got.
     * @param weatherPmVo
     */
    protected abstract void updateCurWeatherView(WeatherPmVo weatherPmVo);
    
    /**
     * Get new device status view.
     * @param devVo
     * @return
     * 		: the new devices status view
     */
    protected abstract Fragment getNewStatusFragment(DevVo<MCUDATA> devVo);
    
    /**
     * Get new device control panel fragment.
     * @param devVo
     * @return
     * 		: new control panel
     */
    protected abstract Fragment getNewPanelFragment(DevVo<MCUDATA> devVo);
    
    /**
     * Device status view selected callback.
     */
    protected abstract void onPagerStatusSelected();
    
    /**
     * Control panel view selected callback.
     */
    protected abstract void onPagerPanelSelected();
    
    /**
     * On switch to control panel view.
     */
    protected abstract void onSwitchToPanelView();
    
    /**
     * On switch to status view.
     */
    protected abstract void onSwitchToStatusView();
    
    /**
     * Init popup window view.
     */
    protected abstract void initPopupWindowView();
    
    /**
     * Show PM value exceed(or equals) is user noticePmv, then send notice to user.
     * 
     * Note: only show(send notice when exceed preset) once.
     * 
     * @param name
     * @param city
     * @param pmValue
     */
    public void judgeShowPmNotify(final String name, final String city, final int pmValue) {
        // The once-only flag is keyed by device name, so devices with the same name share it and
        // it lasts as long as the cache entry does.
        final String key = "HasShowPmNotify" + name;
        final Boolean hasShowPmNotify = (Boolean)CacheHelper.getInstance().get(key);
        // The check runs twice: once on the UserJo returned at once and again when the server
        // reply arrives, which reads the flag again so the notice is shown once.
        UserJo userJo = PersistClient.getUserJo(this, 0, new HttpResp.HttpRespListener() {
            @Override
            public void onGotResp(HttpResp resq) {
                if (resq.success) {
                    UserJo userJo = (UserJo)resq.extras.get(HttpAgent.EXTRA_RESP_USER_JO);
                    mUserVo = new UserVo(userJo);
                    if (mUserVo.noticePm) {
                        try {
                            // noticePmv must parse as an int; a non-numeric value only logs the
                            // exception and no notice is shown.
                            int noticePmValue = Integer.parseInt(mUserVo.noticePmv);
                            // The threshold is inclusive: pmValue equal to noticePmValue already
                            // triggers the notice.
                            if (!Boolean.TRUE.equals(CacheHelper.getInstance().get(key)) && pmValue >= noticePmValue) {
                                doShowPmNotify(name, city, pmValue);
                                CacheHelper.getInstance().set(key, true);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // userJo may come from local storage while the callback above is still pending; this path
        // shows the notice without waiting for it.
        mUserVo = new UserVo(userJo);
        if (mUserVo.noticePm) {
            try {
                int noticePmValue = Integer.parseInt(mUserVo.noticePmv);
                if ((hasShowPmNotify == null || !hasShowPmNotify) && pmValue >= noticePmValue) {
                    doShowPmNotify(name, city, pmValue);
                    CacheHelper.getInstance().set(key, true);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Show PM exceed notify.
     * @param deviceName
     * @param city
     * @param pmValue
     */
    protected abstract void doShowPmNotify(String deviceName, String city, int pmValue);


    /**
     * Build weather cache key.
     * @param province
     * @param city
     * @param district
     * @return key
     */
    private String getWeatherKey(String province, String city, String district) {
        StringBuilder cacheKey = new StringBuilder(province);
        if (city != null) {
            cacheKey.append(city);
        }
        if (district != null) {
            cacheKey.append(district);
        }
        return cacheKey.toString();
    }

    /**
     * Device status pager adapter.
     */
    public class DevStatusPagerAdapter extends FragmentPagerAdapter {

        public DevStatusPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            @SuppressWarnings("unchecked")
			IDevUpdateFragment<MCUDATA> fragment = ((IDevUpdateFragment<MCUDATA>)super.instantiateItem(container, position));
            // FragmentPagerAdapter reuses an existing fragment for a position, so fresh device
            // data is pushed into it each time.
            fragment.updateDevInfo(getDeviceIndex(position));
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            return getNewStatusFragment(getDeviceIndex(position));
        }

        @Override
        public int getCount() {
            return getDevCount();
        }
        
        @Override
        public Parcelable saveState() {
            return super.saveState();
        }
        
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            super.restoreState(state, loader);
        }
        
        /**
         * Fragments are matched to the current list by mac; a device no longer in the list gets
         * POSITION_NONE and is removed, and a moved one is rebound to its new index.
         */
        @Override
        public int getItemPosition(Object object) {
			IDevUpdateFragment<MCUDATA> fragment = (IDevUpdateFragment<MCUDATA>) object;
            if (fragment.getDevInfo() != null) {
                String mac = fragment.getDevInfo().mac;
                int findIndexByMac = BaseWindowActivity.this.findIndexByMac(mac);
                if (findIndexByMac >= 0) {
                    //because you changed the position of item, you have to update any instance field which depends on position
                    fragment.updateDevInfo(BaseWindowActivity.this.getDeviceIndex(findIndexByMac));
                    return findIndexByMac;
                }
            }
            return POSITION_NONE;
        }
    }
    
    public class DevPanelPagerAdapter extends FragmentPagerAdapter {

        public DevPanelPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @SuppressWarnings("unchecked")
		@Override
        public IDevUpdateFragment<MCUDATA> instantiateItem(ViewGroup container, int position) {
			IDevUpdateFragment<MCUDATA> fragment = (IDevUpdateFragment<MCUDATA>) super.instantiateItem(container, position);
            fragment.updateDevInfo(getDeviceIndex(position));
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            return getNewPanelFragment(getDeviceIndex(position));
        }

        @Override
        public int getCount() {
            return getDevCount();
        }
        
        @Override
        public int getItemPosition(Object object) {
			IDevUpdateFragment<MCUDATA> fragment = (IDevUpdateFragment<MCUDATA>) object;
            if (fragment.getDevInfo() != null) {
                String mac = fragment.getDevInfo().mac;
                int findIndexByMac = BaseWindowActivity.this.findIndexByMac(mac);
                if (findIndexByMac >= 0) {
                    //because you changed the position of item, you have to update any instance field which depends on position
                    fragment.updateDevInfo(BaseWindowActivity.this.getDeviceIndex(findIndexByMac));
                    return findIndexByMac;
                }
            }
            return POSITION_NONE;
        }
    }
    
    /*
     * For GESTURE LISTENERS: 
     */

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Always consumes the touch so the detector sees the whole gesture sequence, including the
        // fling.
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Flick hand slip to switch between device status screen
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Horizontal flings move one device at a time and stop at either end of the list;
        // mCurDevIndex is advanced before the pager is moved.
        if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) { // right to left
            if (mDeviceList != null && mDeviceList.size() > 1 && mCurDevIndex < (mDeviceList.size() - 1)) {
                if (mIsStatusScreen) {
                    vpDevStatus.setCurrentItem(++mCurDevIndex, true);
                } else {
                    vpDevPanel.setCurrentItem(++mCurDevIndex, true);
                }
            }

            return true;
        }// left to right
        else {
            if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                if (mDeviceList != null && mDeviceList.size() > 1 && mCurDevIndex > 0) {
                    if (mIsStatusScreen) {
                        vpDevStatus.setCurrentItem(--mCurDevIndex, true);
                    } else {
                        vpDevPanel.setCurrentItem(--mCurDevIndex, true);
                    }
                }
                return true;
            }
        }
        // An upward fling opens the popup only when at least one device exists; mDeviceList is not
        // null-checked here, unlike above.
        if ((e1.getY() - e2.getY() > FLING_MIN_DISTANCE) && Math.abs(velocityY) > FLING_MIN_VELOCITY && mDeviceList.size() > 0) {
            initPopupWindowView();
        }

        return false;
    }

    @Override
    protected void onUpdateDevData(DevVo<MCUDATA> mcuData, int index) {
       
        mDevStatusAdapter.notifyDataSetChanged();
        mDevPanelAdapter.notifyDataSetChanged();
    }
}
