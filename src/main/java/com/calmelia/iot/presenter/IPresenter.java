/*
 * Presenter contract: a context source plus one hook per view lifecycle stage, and an empty marker
 * View type.
 */
package com.calmelia.iot.presenter;

import android.content.Context;

public interface IPresenter
{
    Context getContext();

    void onViewCreate();

    void onViewStart();

    void onViewResume();

    void onViewPause();

    void onViewStop();

    void onViewDestroy();

    interface View
    {

    }
}
