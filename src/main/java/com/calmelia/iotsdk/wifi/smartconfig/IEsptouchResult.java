/*
 * Describes one provisioning result: success, cancellation, device BSSID and address.
 */
package com.calmelia.iotsdk.wifi.smartconfig;

import java.net.InetAddress;

public interface IEsptouchResult {

	boolean isSuc();

	boolean isCancelled();

	String getBssid();

	InetAddress getInetAddress();

}
