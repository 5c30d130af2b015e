package com.welnetro.doctor.ui;

/**
 * Holds the shared label for the app's virtual money.
 */
public class Constants {

    public static final String VIRTUAL_MONEY = "健康豆";
}
