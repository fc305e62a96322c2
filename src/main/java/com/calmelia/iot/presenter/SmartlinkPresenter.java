/*
 * Smartlink presenter contract that declares nothing beyond IPresenter.
 */
package com.calmelia.iot.presenter;

public interface SmartlinkPresenter extends IPresenter
{
}
