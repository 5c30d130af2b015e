/*
 * Holds one eagerly created Otto Bus that the whole process shares through getInstance.
 */
package com.welnetro.doctor.common.utils;

import com.squareup.otto.Bus;

/**
 * 全局 Otto Bus 单例
 */
public class BusProvider extends Bus {
    private static BusProvider ourInstance = new BusProvider();

    public static BusProvider getInstance() {
        return ourInstance;
    }

    private BusProvider() {
    }
}
