/*
 * Mirrors the public provisioning task contract with a shared DEBUG flag, covering cancellation,
 * interruption, listener registration and blocking execution.
 */
package com.calmelia.iotsdk.wifi.smartconfig.task;

import com.calmelia.iotsdk.wifi.smartconfig.IEsptouchListener;
import com.calmelia.iotsdk.wifi.smartconfig.IEsptouchResult;

import java.util.List;

public interface __IEsptouchTask {
    /**
     * Interface fields are implicitly public static final, so every implementer sees this constant
     * true.
     */
    public boolean DEBUG = true;

    public boolean isCancelled();

    public void interrupt();

    public void setEsptouchListener(IEsptouchListener esptouchListener);

    public IEsptouchResult executeForResult() throws RuntimeException;

    public List<IEsptouchResult> executeForResults(int expectTaskResultCount)
            throws RuntimeException;
}
