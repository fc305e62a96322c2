package com.calmelia.iotsdk.socket;

/**
 * One socket worker: a TCP connection or the UDP socket.
 */
public interface IOHandler {
    /**
     * Closes the socket at once, for example after a send timeout.
     */
    void dispose();

    /**
     * Ends the worker's loop and closes its socket.
     */
    void stopRunning();
}
