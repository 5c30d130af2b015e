/*
 * Holds one public static list of Activity objects shared across the whole process.
 */
package com.welnetro.doctor.ui.toolkit.illnessrecords.photo.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 公共一些方法
 */
public class PublicWay {
	public static List<Activity> qunfa = new ArrayList<Activity>();
}
