/*
 * Holds two global boolean flags, both true until changed.
 */
package com.welnetro.doctor.common.modify;

public class StaticFlg {
	public static boolean zhong = true;
	public static boolean small  = true;

}
