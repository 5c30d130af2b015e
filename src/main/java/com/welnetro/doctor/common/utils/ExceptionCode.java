/*
 * String status codes kept as named constants so that a code received elsewhere can be matched
 * against a name instead of a literal. Because these are Strings, matching must use equals. Codes
 * also differ in length, so "100" and "1001" never match each other.
 */
package com.welnetro.doctor.common.utils;

/**
 * Class ExceptionCode
 * <pre>Description:  异常case号,便于提示用户出错信息<br></pre>
 */
public class ExceptionCode {

	/**
	 * "000" is success, while the nearby three-digit values "001" and "002" are separate codes and
	 * not variants of success.
	 */
	public static final String NULL = "001";
	
	public static final String NOTWOCODE = "002";
	
	public static final String SUCCESS = "000";
	
	public static final String NO_MAIN_VERSION="200";
	
	public static final String UPDATE_FAIL="102";
	
	public static final String NEED_LOGIN = "100";
	
	/**
	 * The four-digit codes from here down to WS_ERROR fall in the 1001 to 1020 range. NEED_LOGIN
	 * above is the three-digit "100", which is a different string from all of them.
	 */
	public static final String CLIENT_PARAM_ERROR="1002";
	
	public static final String SERVER_ERROR = "1001";
	
	public static final String USERNAME_PASSWORD_ERROR="1003";
	
	public static final String SESSION_ERROR="1004";
	
	//网络错误,不能正常连接
	public static final String NETWORK_CONNECTION_ERROR="1005";

	public static final String USER_LOCKED="1006";
	
	public static final String NOT_EXIST_IMSI="1007";

	public static final String RTN_RESULT_MSG="300";
	
	public static final String READ_PRIVILEGE_ERROR= "1008";

	public static final String USER_INVALID= "1009";
	
	public static final String ERROR_PWD="1010";

	public static final String CODE_PASS_TIME="1011";
	
	public static final String CODE_NOT_RIGHT="1012";
	
	public static final String TOKEN_PASSTIME="1013";
	
	public static final String WS_ERROR="1020";


	//未找到用户
	public static final String NO_EXIST_USER="2000";

	//未找到医生身份信息
	public static final String NO_DOCTOR_USER="2002";
	//获取当班医生失败
	public static final String NO_ROW="2003";
	
	/**
	 * The 2000-range codes run from "2000" to "2008" with "2001" absent. The two six-digit codes
	 * below sit outside every four-digit range.
	 */
	public static final String NO_CHECK_PASSER="2004";
	
	//未找到子帐号ID
	public static final String NO_SUBACCOUNTSID="2005";
	
	//创建群失败
	public static final String CREATE_GROUPS_ERROR="2006";
	
	//加入群成员失败
	public static final String ADD_GROUPS_FRIND = "2007";
	
	//本地未找到群信息
	public static final String NO_GROUPS = "2008";
	
	//已存在，不需创建
	public static final String ALREADY_EXITST="112032";
	//未查找到群信息
	public static final String NOT_FIND_GROUP="112019";

	//未找到知识库搜索结果
	public static final String  NO_SEARCH_KNOWLEDGE="4002";
	public static final String  READER_XML_ERROR="4003";
	
	//未找到操作员信息
	public static final String NO_OPER_ORDER="4004";

	//未找到设备型号
	public static final String NO_SWTICH_EQP="4005";

	//未找到交换机端口
	public static final String NO_SWTICH_PORT="4006";
	
	/**
	 * SHOULDUPDATE belongs to the 4000 range, while UPDATE_FAIL above is the three-digit "102", so
	 * the two never compare equal.
	 */
	public static final String SHOULDUPDATE="4008";

	//PUSH IM登陆失败
	public static final String PUSH_IM_ERROR = "5001";
}
