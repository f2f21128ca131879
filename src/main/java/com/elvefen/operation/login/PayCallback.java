/*
 * Receives a PayManager result. extra carries the caller's order id back.
 */
package com.elvefen.operation.login;

/**
 * Gets the result of a payment. status is 1 for paid and 0 otherwise; extra is the order id.
 */
public interface PayCallback {
    void onPayResult(int status, String extra);
}
