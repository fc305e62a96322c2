/*
 * An empty fragment whose initPresenter supplies no presenters and returns null.
 */
package com.calmelia.iot.ui.fragment;

import com.calmelia.iot.app.base.BaseFragment;
import com.calmelia.iot.presenter.IPresenter;

import java.util.List;

public class PopDevListFragment extends BaseFragment {

    @Override
    public List<IPresenter> initPresenter() {
        return null;
    }

}
