/*
 * Base type for location events, so subscribers can receive every kind.
 */
package com.calmelia.third.location.common.event;

public class LocationEvent {
    public LocationEvent() {
    }
}
