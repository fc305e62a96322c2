/*
 * Fills an object from a JSONObject and returns a boolean outcome.
 */
package com.calmelia.iotsdk.entity;

import org.json.JSONObject;

public interface IJsonDecoder {
    boolean jsonDecoder(JSONObject json);
}
