/*
 * Device-editing contract: the presenter submits a DevVo and the view shows its initial info.
 */
package com.calmelia.iot.presenter;

import com.calmelia.iot.model.DevVo;

public interface EditDevPresenter extends IPresenter
{
    void submit(DevVo dev);

    interface View extends IPresenter.View
    {
        void showInitDevInfo(DevVo dev);
    }
}
