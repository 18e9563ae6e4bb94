/*
 * Serializable record of a name, a title and an integer amount, with getters, setters, equals and
 * toString generated by Lombok.
 */
package com.calbenor.android.wallet.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class IncomeData implements Serializable {
    private static final long serialVersionUID = 1987395892816201948L;
    private String name;
    private int amount;
    private String title;
}
