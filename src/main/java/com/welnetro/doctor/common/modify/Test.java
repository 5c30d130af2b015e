/*
 * Prints the pattern text itself, because the whole SimpleDateFormat pattern is quoted as literal
 * text.
 */
package com.welnetro.doctor.common.modify;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Test {
	public static void main(String[] args) {
		SimpleDateFormat sss = new SimpleDateFormat("'yyyy-MM-dd HH:mm:ss'");
		String ss = sss.format(new Date());
		
		System.out.println(ss);
	}
}
