/*
 * Marker interface with no methods; it only makes implementers Serializable.
 */
package com.calmelia.iotsdk.entity.jo;

import java.io.Serializable;

public interface IBaseJo extends Serializable {

}
