/*
 * Orders contacts by sort letters: null counts as "#", equal strings tie, "@" sorts first, "#"
 * sorts last, and everything else uses String.compareTo.
 */
package com.welnetro.doctor.ui.contact.wight;

import com.welnetro.doctor.ui.contact.bean.ECContacts;

import java.util.Comparator;

/**
 * 按首字母排序联系人："@" 在最前，"#" 在最后，其余按 A-Z
 */
public class PinyinComparator implements Comparator<ECContacts> {

	@Override
	public int compare(ECContacts o1, ECContacts o2) {
		String l1 = o1.getSortLetters() == null ? "#" : o1.getSortLetters();
		String l2 = o2.getSortLetters() == null ? "#" : o2.getSortLetters();
		if (l1.equals(l2)) {
			return 0;
		} else if (l1.equals("@") || l2.equals("#")) {
			return -1;
		} else if (l1.equals("#") || l2.equals("@")) {
			return 1;
		} else {
			return l1.compareTo(l2);
		}
	}
}
