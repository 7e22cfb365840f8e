/*
 * Receives orders after a successful bill push (onOrder) or refund (onRefund).
 */
package com.fenveno.core.app.system.app.pay.callback;

import com.fenveno.core.app.system.app.pay.model.Order;

public interface OrderCallback {
    void onOrder(Order orderMap);
    void onRefund(Order orderMap);

}
