/*
 * Serializable response envelope carrying an integer status, a message and a PointInfo payload,
 * with accessors generated by Lombok.
 */
package com.calbenor.android.wallet.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class BalancePageResponse implements Serializable {
    private static final long serialVersionUID = -32567744185335227L;
    private int status;
    private PointInfo data;
    private String msg;
}
