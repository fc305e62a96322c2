/*
 * Builds a JSONObject from an object; org.json failures surface as JSONException.
 */
package com.calmelia.iotsdk.entity;

import org.json.JSONException;
import org.json.JSONObject;

public interface IJsonEncoder {
    JSONObject jsonEncoder() throws JSONException;
}
