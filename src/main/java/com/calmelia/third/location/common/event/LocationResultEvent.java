/*
 * Location event that carries a success flag and the result model; both can be changed after
 * construction through setters.
 */
package com.calmelia.third.location.common.event;

import com.calmelia.third.location.common.model.LocationResultModel;

public class LocationResultEvent extends LocationEvent {
    private boolean isSuccess;
    private LocationResultModel locationResult;

    /**
     * Stores both values as given; nothing checks that a failed result has a null model, or that a
     * success has one.
     */
    public LocationResultEvent(boolean isSuccess, LocationResultModel locationResult) {
        super();
        this.isSuccess = isSuccess;
        this.locationResult = locationResult;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public LocationResultModel getLocationResult() {
        return locationResult;
    }

    public void setLocationResult(LocationResultModel locationResult) {
        this.locationResult = locationResult;
    }
}
