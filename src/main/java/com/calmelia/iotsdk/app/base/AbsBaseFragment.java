package com.calmelia.iotsdk.app.base;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments: remembers where it was shown and reaches the dialogs of its
 * AbsBaseActivity.
 */
public abstract class AbsBaseFragment extends Fragment {

    /** 显示该Fragment的容器id */
    protected int mRootAttach;

    /** 提交事务返回的回退栈id，-1表示未加入回退栈 */
    protected int mBackId = -1;

    /**
     * Null before the fragment is attached; the cast fails when the host activity is not an
     * AbsBaseActivity.
     */
    public AbsBaseActivity getBaseActivity() {
        return (AbsBaseActivity) getActivity();
    }

    public void dismissDialog() {
        AbsBaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.dismissDialog();
        }
    }
}
