/*
 * Location-choice contract whose view adds nothing beyond IPresenter.View.
 */
package com.calmelia.iot.presenter;

public interface ChooseLocPresenter extends IPresenter
{
    interface View extends IPresenter.View
    {

    }
}
