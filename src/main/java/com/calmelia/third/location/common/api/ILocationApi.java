/*
 * Contract for a location provider: configure once with options, then start and stop updates.
 */
package com.calmelia.third.location.common.api;

import android.content.Context;

import com.calmelia.third.location.common.model.LocationOptionModel;

public interface ILocationApi {
    void init(Context context, LocationOptionModel options);
    void startLocation(Context context);
    void stopLocation(Context context);
}
