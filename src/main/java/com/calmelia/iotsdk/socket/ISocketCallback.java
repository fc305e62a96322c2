package com.calmelia.iotsdk.socket;

/**
 * Receiver of a communication's socket events. The communications of this SDK report to
 * NetworkManager and ApModuleManager directly, so none is set.
 */
public interface ISocketCallback {
}
