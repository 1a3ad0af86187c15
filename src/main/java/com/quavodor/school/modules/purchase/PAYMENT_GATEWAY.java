/*
 * Two int constants, 1 and 2, used as payment gateway codes.
 */
package com.quavodor.school.modules.purchase;

public interface PAYMENT_GATEWAY {

    int PAY_TM                  = 1;
    int RAZOR_PAYMENT_GATEWAY   = 2;
}
