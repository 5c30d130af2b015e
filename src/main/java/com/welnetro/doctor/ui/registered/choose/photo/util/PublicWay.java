/*
 * Shares one static, mutable list of activities and a counter starting at 1 across the whole app.
 */
package com.welnetro.doctor.ui.registered.choose.photo.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 共有方法类，目前还只有一个Activity集合列表
 *
 */
public class PublicWay
{
	public static List<Activity> activityList = new ArrayList<Activity>();
	public static int num = 1;
}
