/*
 * SocketException subtype that adds no state, so handlers that catch SocketException or
 * IOException also catch it; its constructors only forward.
 */
package com.calmelia.iotsdk.exception;

import java.net.SocketException;

public class SkySocketUnstartedException extends SocketException {

    private static final long serialVersionUID = -3715725718954020241L;

    public SkySocketUnstartedException() {
        super();
    }

    public SkySocketUnstartedException(String message) {
        super(message);
    }
}
