/*
 * Holds the string keys used as red-point flags for each marked place, plus a callback interface
 * that reports a red point's visibility.
 */
package com.welnetro.doctor.ui.common;

/**
 * 红点标识 key 及红点状态回调
 */
public class RedPointUtil {
	
	public static final String RED_POINT_TOOLKITFRAGMENT_QUESTIONNAIRE = "red_point_toolkitframent_questionnaire";//专病问卷
	public static final String RED_POINT_TOOLKITFRAGMENT_MASS_ASSISTANT = "red_point_toolkitframent_mass_assistant";//群助手
	public static final String RED_POINT_TOOLKITFRAGMENT_MEDICAL_TOOL = "red_point_toolkitframent_medical_tool";//医学工具
	public static final String RED_POINT_GROUPDETAIL_GROUPPATIENT = "red_point_groupdetail_grouppatient";//群详情中的群病友
	
	/**
	 * Implementers receive the red point's new visibility through visibleChange.
	 */
	public static interface RedPointStateListener {
		
		public void visibleChange(boolean isVisible);
		
	}

}
