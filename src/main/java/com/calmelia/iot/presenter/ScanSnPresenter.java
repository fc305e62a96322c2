/*
 * Marker contract that extends IPresenter without adding any methods.
 */
package com.calmelia.iot.presenter;

public interface ScanSnPresenter extends IPresenter
{
}
