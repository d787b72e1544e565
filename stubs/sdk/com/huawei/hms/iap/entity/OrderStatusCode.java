// Stand-in for Huawei IAP's com.huawei.hms.iap.entity.OrderStatusCode.
package com.huawei.hms.iap.entity;

public final class OrderStatusCode {

    public static final int ORDER_STATE_SUCCESS = 0;

    public static final int ORDER_STATE_CANCEL = 60000;

    private OrderStatusCode() {}
}
