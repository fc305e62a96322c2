/*
 * Serializable contract whose one method yields the ID that PoHelper.delFromArray matches on.
 */
package com.calmelia.iotsdk.entity.po;

import java.io.Serializable;

public interface IBasePo extends Serializable {
    String getId();
}
