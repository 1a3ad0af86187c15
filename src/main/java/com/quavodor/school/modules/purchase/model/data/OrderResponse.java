package com.quavodor.school.modules.purchase.model.data;

import com.quavodor.school.application.model.data.AppData;

/**
 * The order the server created for a checkout. orderPaymentId is what the payment is verified
 * against.
 */
public class OrderResponse extends AppData {

    private String orderPaymentId;
    private String bookingId;
    private String paymentId;

    public String getOrderPaymentId() { return orderPaymentId; }
    public void setOrderPaymentId(String orderPaymentId) { this.orderPaymentId = orderPaymentId; }
    public String getBookingId() { return bookingId; }
    public void setBookingId(String bookingId) { this.bookingId = bookingId; }
    public String getPaymentId() { return paymentId; }
    public void setPaymentId(String paymentId) { this.paymentId = paymentId; }
}
