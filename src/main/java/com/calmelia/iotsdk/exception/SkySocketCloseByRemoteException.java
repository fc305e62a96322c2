/*
 * Checked IOException subtype that adds no state; both constructors simply forward to IOException,
 * with or without a message.
 */
package com.calmelia.iotsdk.exception;

import java.io.IOException;

public class SkySocketCloseByRemoteException extends IOException {

    private static final long serialVersionUID = -3715725718954020241L;

    public SkySocketCloseByRemoteException() {
        super();
    }

    public SkySocketCloseByRemoteException(String message) {
        super(message);
    }
}
