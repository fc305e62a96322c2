/*
 * Process-wide singleton that parks threads on one monitor until some thread calls notifyToken,
 * which wakes every waiter at once. A notify sent before anyone waits is not remembered, so the
 * wait must begin first.
 */
package com.calmelia.iotsdk.util;

public class SyncLock {
    private static SyncLock mInstance = new SyncLock();

    private Object mTokenLock;

    public static SyncLock getInstance() {
        return mInstance;
    }

    private SyncLock() {
        mTokenLock = new Object();
    }

    public void waitForToken() {
        if (null != mTokenLock) {
            synchronized (mTokenLock) {
                try {
                    mTokenLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * waitTime is in milliseconds, and 0 waits without limit, as Object.wait does. Interrupts are
     * printed and swallowed.
     */
    public void waitForToken(long waitTime) {
        if (null != mTokenLock) {
            synchronized (mTokenLock) {
                try {
                    mTokenLock.wait(waitTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void notifyToken() {
        if (null != mTokenLock) {
            synchronized (mTokenLock) {
                mTokenLock.notifyAll();
            }
        }
    }
}
