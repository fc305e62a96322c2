/*
 * Defines a cancellable provisioning task that runs blocking for one result or an expected count
 * of results.
 */
package com.calmelia.iotsdk.wifi.smartconfig;

import java.util.List;

public interface IEsptouchTask {

    boolean isCancelled();

    void interrupt();
	
    void setEsptouchListener(IEsptouchListener esptouchListener);

    IEsptouchResult executeForResult() throws RuntimeException;

    List<IEsptouchResult> executeForResults(int expectTaskResultCount) throws RuntimeException;

}
