/*
 * Declares a callback that receives each provisioning result as it arrives.
 */
package com.calmelia.iotsdk.wifi.smartconfig;

public interface IEsptouchListener {

	public void onEsptouchResultAdded(IEsptouchResult result);
	
}
