package com.calmelia.iot;

import devicecloud.CloudApiStandIn;

import org.junit.After;
import org.junit.Before;

/**
 * A test against the peers: the MQTT broker and the cloud API stand-in run around each test.
 */
public abstract class WithPeers {

    /**
     * A fresh broker and cloud for every test, so accounts and subscriptions never carry between
     * tests.
     */
    protected CloudApiStandIn cloud;

    @Before
    public void startPeers() throws Exception {
        cloud = Host.startPeers();
    }

    @After
    public void stopPeers() {
        Host.stopPeers();
    }
}
