/*
 * Callback interface with four hooks: start, pause, resume, destroy.
 */
package com.calmelia.iotsdk.api;

public interface SDKLifeCallback {
    void onSdkStart();

    void onSdkPause();

    void onSdkResume();

    void onSdkDestroy();
}
