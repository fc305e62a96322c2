/*
 * Implements the SDK's data-model factory. Only product 20 yields a McuDataKefeng; any other id
 * returns null, so no data is decoded for it.
 */
package com.calmelia.iot.model;

import com.calmelia.iotsdk.entity.McuData;

/**
 * 本应用的产品数据模型：产品20为壁挂炉
 */
public class McuDataFactory implements McuData.IFactory {
    public static final int PRODUCT_KEFENG = 20;

    @Override
    public McuData createMcuData(int productType) {
        return productType == PRODUCT_KEFENG ? new McuDataKefeng() : null;
    }
}
