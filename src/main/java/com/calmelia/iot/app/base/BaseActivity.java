/*
 * Base activity that sets the layout, binds views, runs the setupData and initView hooks, then
 * builds a presenter list and passes each lifecycle callback to every presenter in list order.
 * Presenters are created only after views are bound and initialised. It also listens for sticky
 * location results on EventBus and saves a successful one to shared preferences. On destroy,
 * presenters are told first, then the list is dropped and the view binding and EventBus
 * registration are released.
 */
package com.calmelia.iot.app.base;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.calmelia.iot.R;
import com.calmelia.iot.presenter.IPresenter;
import com.calmelia.iotsdk.app.base.AbsBaseActivity;
import com.calmelia.iotsdk.entity.po.LocationPo;
import com.calmelia.iotsdk.persist.SPHelper;
import com.calmelia.lib.umeng.analytics.AnalyticsHandler;
import com.calmelia.third.location.common.event.LocationResultEvent;
import com.calmelia.third.location.common.model.LocationResultModel;

import de.greenrobot.event.EventBus;

import java.util.List;

public abstract class BaseActivity extends AbsBaseActivity {

    /**
     * A value of zero or below skips setContentView, so a subclass can supply its content another
     * way while view binding still runs.
     */
    protected abstract int getLayoutResId();

    protected List<IPresenter> mPresenters;

    /**
     * Returns null by default, which turns off all presenter forwarding in this class.
     */
    public List<IPresenter> initPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getLayoutResId() > 0){
            setContentView(getLayoutResId());
        }
        ButterKnife.bind(this);
        setupData();
        initView();
        mPresenters = initPresenter();
        if (mPresenters != null && !mPresenters.isEmpty()) {
            for (int i = 0; i < mPresenters.size(); i++) {
                mPresenters.get(i).onViewCreate();
            }
        }

        // Sticky registration delivers a location result posted before this activity existed right
        // after it registers.
        EventBus.getDefault().registerSticky(this);
    }

    /**
     * Failed or empty results are ignored and the sticky event stays, so the next registered
     * activity sees it again.
     */
    public void onEventMainThread(LocationResultEvent event){
        if (event.isSuccess() && event.getLocationResult() != null){
            LocationResultModel resultModel = event.getLocationResult();
            LocationPo location = new LocationPo();
            location.address = resultModel.getAddress();
            location.city = resultModel.getCity();
            location.province = resultModel.getProvince();
            location.district = resultModel.getDistrict();
            // Coordinates and radius are stored as strings in the saved location.
            location.latitude = String.valueOf(resultModel.getLatitude());
            location.longitude = String.valueOf(resultModel.getLongitude());
            location.radius = String.valueOf(resultModel.getRadius());
            location.street = resultModel.getStreet();
            SPHelper.doSave(this, location);
            // Removing the sticky event after saving stops later activities from saving the same
            // result again.
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    protected void setupData() { }

    protected void restoreData(Bundle savedInstanceState) { }

    protected void saveData(Bundle outState) { }

    protected void initView() { }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreData(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The subclass hook writes into the bundle before the framework saves its own state.
        saveData(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mPresenters != null && !mPresenters.isEmpty()) {
            for (int i = 0; i < mPresenters.size(); i++) {
                mPresenters.get(i).onViewStart();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPresenters != null && !mPresenters.isEmpty()) {
            for (int i = 0; i < mPresenters.size(); i++) {
                mPresenters.get(i).onViewResume();
            }
        }
        AnalyticsHandler.getInstance().activityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPresenters != null && !mPresenters.isEmpty()) {
            for (int i = 0; i < mPresenters.size(); i++) {
                mPresenters.get(i).onViewPause();
            }
        }
        AnalyticsHandler.getInstance().activityPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mPresenters != null && !mPresenters.isEmpty()) {
            for (int i = 0; i < mPresenters.size(); i++) {
                mPresenters.get(i).onViewStop();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenters != null && !mPresenters.isEmpty()) {
            for (int i = 0; i < mPresenters.size(); i++) {
                mPresenters.get(i).onViewDestroy();
            }
            // Clearing the list after onViewDestroy means no presenter gets later callbacks
            // through this list.
            mPresenters.clear();
        }
        mPresenters = null;
        ButterKnife.unbind(this);

        EventBus.getDefault().unregister(this);
    }

    protected void setTransactionAnimation(FragmentTransaction ft){
        // Arguments are enter, exit, pop-enter and pop-exit: the new fragment slides in from the
        // right and the old one leaves to the left, reversed when popping the back stack.
        ft.setCustomAnimations(R.anim.skysdk_slide_in_right, R.anim.skysdk_slide_out_left, R.anim.skysdk_slide_in_left, R.anim.skysdk_slide_out_right);
    }
}
