/*
 * Base fragment that builds an optional presenter list in onCreate and passes each later lifecycle
 * callback to every presenter in list order. Unlike the activity base, it restores saved data
 * itself in onCreate and does no view binding or EventBus work. Subclasses override initPresenter
 * to take part, and restoreData and saveData to carry state across recreation.
 */
package com.calmelia.iot.app.base;

import android.os.Bundle;

import com.calmelia.iot.presenter.IPresenter;
import com.calmelia.iotsdk.app.base.AbsBaseFragment;

import java.util.List;

public abstract class BaseFragment extends AbsBaseFragment {

    protected List<IPresenter> mPresenters;

    public List<IPresenter> initPresenter() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // restoreData runs only when the fragment is recreated with saved state, and before
        // presenters are built, so presenters can see restored values.
        if (savedInstanceState != null) {
            restoreData(savedInstanceState);
        }
        // A null or empty list from initPresenter makes every forwarding loop below do nothing.
        mPresenters = initPresenter();
        if (mPresenters != null && !mPresenters.isEmpty()) {
            for (int i = 0; i < mPresenters.size(); i++) {
                mPresenters.get(i).onViewCreate();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The subclass hook writes into the bundle before the base fragment saves its own state.
        saveData(outState);
        super.onSaveInstanceState(outState);
    }

    protected void restoreData(Bundle savedInstanceState) { }

    protected void saveData(Bundle outState) {}

    @Override
    public void onStart() {
        super.onStart();
        if (mPresenters != null && !mPresenters.isEmpty()) {
            for (int i = 0; i < mPresenters.size(); i++) {
                mPresenters.get(i).onViewStart();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresenters != null && !mPresenters.isEmpty()) {
            for (int i = 0; i < mPresenters.size(); i++) {
                mPresenters.get(i).onViewResume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPresenters != null && !mPresenters.isEmpty()) {
            for (int i = 0; i < mPresenters.size(); i++) {
                mPresenters.get(i).onViewPause();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPresenters != null && !mPresenters.isEmpty()) {
            for (int i = 0; i < mPresenters.size(); i++) {
                mPresenters.get(i).onViewStop();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenters != null && !mPresenters.isEmpty()) {
            for (int i = 0; i < mPresenters.size(); i++) {
                mPresenters.get(i).onViewDestroy();
            }
            // Presenters get onViewDestroy first; then the list is emptied and dropped, so later
            // callbacks find nothing to forward.
            mPresenters.clear();
        }
        mPresenters = null;
    }
}
