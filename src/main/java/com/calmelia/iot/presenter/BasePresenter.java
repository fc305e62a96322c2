/*
 * Base presenter that holds one view and derives the Android context from it. getContext returns
 * the view itself when it is a FragmentActivity, or the hosting activity when it is a Fragment,
 * and throws IllegalArgumentException for any other view. getActivity casts that same result.
 * Because of this, setView must be called before either method. The lifecycle hooks are empty, so
 * subclasses override only the stages they need.
 */
package com.calmelia.iot.presenter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public abstract class BasePresenter<View extends IPresenter.View> implements IPresenter
{
    /**
     * Null until setView is called; getContext, getActivity and getFragment all read it.
     */
    View mView;

    public View getView()
    {
        return mView;
    }

    public void setView(View view)
    {
        mView = view;
    }

    /* 以下方法是基类默认提供的方法的实现，若子类有特殊情况可重写 */
    @Override
    public Context getContext()
    {
        FragmentActivity activity;
        if (mView instanceof FragmentActivity)
            activity = ((FragmentActivity) mView); // mView是否可强转为FragmentActivity类型
        else if (mView instanceof Fragment)
            activity = ((Fragment) mView).getActivity();
        else
        {
            throw new IllegalArgumentException("mView must be FragmentActivity or Fragment");
        }
        return activity;
    }

    public FragmentActivity getActivity()
    {
        return (FragmentActivity) getContext();
    }

    public Fragment getFragment()
    {
        // Returns null when the view is an activity, so callers must check for null before using
        // the result.
        return (mView instanceof Fragment) ? (Fragment) mView : null;
    }

    @Override
    public void onViewCreate()
    {

    }

    @Override
    public void onViewStart()
    {

    }

    @Override
    public void onViewResume()
    {

    }

    @Override
    public void onViewPause()
    {

    }

    @Override
    public void onViewStop()
    {

    }

    @Override
    public void onViewDestroy()
    {

    }
}
