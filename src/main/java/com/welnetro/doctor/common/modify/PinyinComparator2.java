/*
 * Sorts groups with the name @ first and # last, checking either side before falling back to
 * comparing sort letters.
 */
package com.welnetro.doctor.common.modify;

import com.welnetro.doctor.ui.group.bean.GroupsBean;

import java.util.Comparator;

public class PinyinComparator2 implements Comparator<GroupsBean> {
	@Override
	public int compare(GroupsBean o1, GroupsBean o2) {
		if(o1.getName().equals("@")||o2.getName().equals("#")){
			return -1;
		}else if(o1.getName().equals("#")||o2.getName().equals("@")){
			return 1;
		}else{
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}
}
