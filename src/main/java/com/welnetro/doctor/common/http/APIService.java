package com.welnetro.doctor.common.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.welnetro.doctor.common.upgrade.UpgradeUtils;
import com.welnetro.doctor.common.utils.LogUtil;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.UrlUtil;
import com.welnetro.doctor.ui.TumourLauncher;
import com.welnetro.doctor.ui.toolkit.illnessrecords.bean.CaseFlag;
import com.welnetro.doctor.ui.toolkit.medicalrecords.bean.IllnessRecords;
import com.welnetro.doctor.ui.toolkit.medicalrecords.bean.RecordCase;
import com.welnetro.doctor.ui.user.UserManager;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import loopj.android.http.AsyncHttpClient;
import loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API服务
 * <p>
 * 调用示例：{@code APIService.getInstance().xxx(...);}
 */
public class APIService {
	public static final boolean DEBUG = true;
	
    public static final String WANGTONG_HOST = "http://192.168.1.250:8080/";
    public static final String YANGLI_HOST = "http://192.168.1.144:8080/";
    public static final String HOME_LOCAL_HOST = "http://192.168.1.117:8080/";
    public static final String JD_LOCAL_HOST = "http://10.23.48.58:8080/";
    public static final String CYKF_HOST = "http://192.168.88.78:8080/";
    public static final String GREEN_HOTEL_HOST = "http://10.31.4.102:8080/";
    public static final String LIU_RONG_HOST_OFFICE = "http://192.168.1.126:8080/";
    public static final String CACTUS_HOST = "http://192.168.1.102:8080/";
    public static final String INTERNET_HOST_OLD = "http://203.0.113.10:8090/";
    public static final String INTERNET_BETA_HOST = "http://203.0.113.10:8090/";
    public static final String ONLINE_TEST = "http://api.medapp.example/";
    public static final String WECHAT_TEST = "http://test.medapp.example/";
    public static final String XIAOTAN_HOST = "http://192.168.1.201/";
    public static final String YFTEST = "http://stage.medapp.example/";
    public static final String XIANWANG = "http://api.medapp.example/";
    public static final String NET = "http://api.medapp.example/";
    public static final String TAN_HOST = "http://192.168.0.149:8080/";
    public static final String LIU_FEI = "http://192.168.1.190:8080/";
   
    /**是否测试*/
    public static boolean isTestNet = false;
    
    /**是否请求升级接口*/
    public static boolean isReqUpgradeNet = true;
    
    /**是否请求升级*/
    public static boolean isReqUpgrade = false;
    
    /**请求升级是否成功*/
    public static boolean isReqUpgradeSuc = false;
    
	public static final String TAG = "APIService";
	
    public static final String LOGON_HOST_NEW = "logonDC.spr";
    public static final String LOGON_HOST = "logon.spr";
   
    
    private static final String FerralList = "treatmentCenter/public/referral/";
    private static final String GetFerralList = "list.spr";
    private static final String replyTimeToPatient = "srv/mobapp/treatmentCenter/public/referral/";
    public static final String REMIND_HOST = "remind.spr";
    public static final String GROUP_CHAT_HOST = "groupChat.spr";
    public static final String GROUP_ADD_BUDDY = "groupsDC.spr";
    public static final String ARTICLE_HOST = "article.spr";
    public static final String USER_GROUPS_HOST = "userGroupsDC.spr";
    private static final String replyTime = "update.spr";
    private static final String CASE_HOST = "case.spr";
    private static final String DC_CLOSE_ORDER = "dcCloseOrder";
    public static final String DOC_MODEL_HOST = "replyMould.spr";
    private static final String DOC_ADD_MODEL_METHOD = "saveReply";
    private static final String DOC_DELETE_MODEL_METHOD = "deleteReply";
    private static final String DOC_MODLE_LIST_METHOD = "getReplyList2";
    private static final String CREA_WORKING = "srv/mobapp/group/addmember/create.spr";
    private static final String CREA_WOTKING2="";
    private static final String START_IMAGE=getNet()+"/srv/mobapp/splash/screen/public/q.spr";//得到启动页图片
 

    private static final String SEND_GROUPMSG = "sendGroupMsg";
    private static final String SEND_WEIXIN_MESSAGE = "sendWeiXinMessage";
    private static final String GET_PATIENT_BYGROUP_CHATID = "getPatientByGroupChatId";
    private static final String GET_CREATE_WORK_GROUP = "createWorkGroupNew";
    private static final String REQUEST_SEND_VERIFY_CODE = "requestSendVerifyCode";
    private static final String GET_REMIND_LIST = "getRemindList";
    private static final String GET_DOCTOR_LIST_SAME = "getDoctorListSame";
    private static final String ADD_REMIND_BYMAP = "addRemindByMap";
    private static final String GET_CASE_BY_DATE = "getCaseByDate";
    private static final String ORDER_HOST = "order.spr";
    private static final String GET_DOCTOR_ORDER_STATUS = "doctorGetOrderStatus";
    private static final String GET_CREATE_ORDER = "createOrder";
    private static final String ADD_CHAT_NUM = "addChatNum";
    private static final String UPDATE_FAVORITE_DATA = "updateFavoriteData";
    private static final String GEG_GROUP_CHATLIST = "getGroupChatList";

    /**
     *文章库
     */
    private static final String GET_FAVORITE_ARTICLE_LIST = "getFavoriteArticleList";
    private static final String GET_GET_TGARTICLE_LIST = "getTGArticleList";
    private static final String GET_TGBANNER_LIST = "getTGBannerList";
    private static final String GET_TGCANCER_LIST = "getTGCancerList";
    private static final String GET_TGCOLUMN_LIST = "getTGColumnList";
    private static final String GET_ARTICLE_BY_ID = "getArticleById";
    private static final String GET_DOCTOR_INFO = "getDoctorInfo";
    private static final String LOGIN_BY_PASSWORD = "login";
    private static final String LOGIN_BY_PHONE_AND_TOKEN = "loginByTelNoAndToken";
    private static final String LOGIN_BASIC_INFO = "updateDoctorInfoBasic";
    private static final String LOGIN_INFOMATION = "updateDoctorInfoOpt";
    private static final String GET_DEPARTMENT_LIST = "getHospitalList";
    private static final String GET_ADDDOCTOR_PATIENT = "newDoctorPatient";
    private static final String GET_DOCTOR_PATIENT = "getDoctorPatient";
    private static final String GET_REMIND_NEXT = "getRemindNext";
    private static final String UPDATE_REMIND = "updateRemind";
    private static final String UPDATE_ONE_REMIND = "updateOneRemind";
    private static final String SAVE_REMIND = "saveRemind";
    private static final String GET_DOCTOR_REMIND_LIST = "getDoctorRemindList";
    private static final String NEW_REMIND = "newRemind";
    private static final String DELETE_REMIND = "deleteRemind";
    private static final String GET_FLAG = "getFlag";
    private static final String GET_FLAG_LIST = "getCancerFlag";
    private static final String SAVE_CASE = "saveCase";
    private static final String VERIFY_CODE = "loginByTelNoAndCodePs";
    private static final String GET_TGBANNER_LIST2="getTGBannerList2";//首页轮播
    public static final String GROUP_CHAT_HOST2 = "chatgroup/chatGroups/get.spr";
    private static final String UPDATE_PATIENT_REMARK="updatePatientRemark";
	

	/** 域名 */
    public static String QINIUDOMAIN1 = "http://img1.medapp.example/";
    public static String QINIUDOMAIN2 = "http://img2.medapp.example/";
    public static String QINIUDOMAIN3 = "http://img3.medapp.example/";
    
    public static final String HOST = getNet() + "/mobapp";
    public static final String IMAGE = getNet() + "/upload";
    private static final String MEDICAL_TOOL = getNet()+"/srv/mobapp/tools/public/q.spr";

    /**
     * 服务器地址
     * @return
     */
    public static String getNet() 
    {
        if (isTestNet)
        {
        }
        return System.getProperty("doctor.server", "https://api.medapp.example/zlyy");
    }

    public static String sessionid;
    private static APIService ourInstance = new APIService();

    /** 当前的请求头 */
    private HashMap<String, String> paramMap;
    
    private AsyncHttpClient client;
    
    /** 响应列表 */
    private List<JsonHttpResponseHandler> handleList = new ArrayList<JsonHttpResponseHandler>();
    
    public static APIService getInstance() {
        return ourInstance;
    }

    private APIService() {
        client = new AsyncHttpClient();
    }
    private void initRequestParams() {
        if (paramMap == null) {
            paramMap = new HashMap<String, String>(8);
            paramMap.put("client", StatUtils.getClient());
            paramMap.put("clientVersion", StatUtils.getClientVer());
            paramMap.put("osVersion", StatUtils.getOSVer());
            paramMap.put("screen", StatUtils.getScreen());
            paramMap.put("network", StatUtils.getNetwork());
            paramMap.put("partner", StatUtils.getPartner());
        }
    }

    /**
     *发送小群聊消息
     * @param context
     * @param patientIds
     * @param msgType
     * @param msgParam
     */
	public void sendGroupMsg(Context context,
			JSONArray patientIds, int msgType, String msgParam, HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("patientIds", patientIds);
			jo.put("msgType", msgType);
			jo.put("msgParam", msgParam);
			jo.put("doctorId", UserManager.getInstance().getSaveID());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, GROUP_CHAT_HOST, SEND_GROUPMSG, jo, handler);
	}
    /**
     * 发送微信消息
     */
    public void sendWeiXinMessage(Context context, String wechatId,
    		String doctorName,String chatWithType,String title,String voip, HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("wechatId", wechatId);
			jo.put("doctorName", doctorName);
			jo.put("doctorTel", UserManager.getInstance().getSavePhone());
			jo.put("doctorId", UserManager.getInstance().getSaveID());
			jo.put("chatWithType",chatWithType);
			jo.put("title",title);
			jo.put("voip",voip);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, LOGON_HOST, SEND_WEIXIN_MESSAGE, jo, handler);
    }
    /**
     * 得到小群聊的患者列表
     */
    public void getPatientByGroupChatId(Context context, 
    		String rlGroupId, HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("groupChatId", rlGroupId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, GROUP_CHAT_HOST, GET_PATIENT_BYGROUP_CHATID, jo, handler);
    }
    
    /**
     * 获取日历某1天的数据
     */
    public void getRemindsDoctroDataList(Context context, String monthDate, HttpHandler handler) {
		String host = getNet() + "/srv/mobapp/reminds/doctor/date/list.spr";
		JSONObject jo = new JSONObject();
	    try {
			jo.put("doctorId", UserManager.getInstance().getSaveID());
			jo.put("someDay", monthDate);
    		requestUsePathParas(context, host, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
    
    /**
     * 获取日历某月的数据统计
     */
    public void getRemindsDoctroDataCount(Context context, String monthDate, HttpHandler handler) {
		String host = getNet() + "/srv/mobapp/reminds/doctor/date/count.spr";
		JSONObject jo = new JSONObject();
	    try {
			jo.put("doctorId", UserManager.getInstance().getSaveID());
			jo.put("someMonth", monthDate);
    		requestUsePathParas(context, host, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
    
    /**
     * 获取患者要关注的下一个提醒
     */
    public void getRemindNext(Context context, String groupId, String patientId, HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("userType", 2);
			jo.put("patientId", patientId);
			jo.put("groupId", groupId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, REMIND_HOST, GET_REMIND_NEXT, jo, handler);
    }
	/**
	 * 提醒-添加提醒
	 * @param context
	 * @param groupId
	 * @param doctorId
	 * @param patientId
	 * @param date
	 * @param content
	 * @param handler
	 */
    public void addRemindByMap(Context context,
    		String groupId, String doctorId, String patientId, String date, String content, HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("userType", 2);
			jo.put("doctorId", doctorId);
			jo.put("patientId", patientId);
			jo.put("date", date);
			jo.put("content", content);
			jo.put("groupId", groupId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, REMIND_HOST, ADD_REMIND_BYMAP, jo, handler);
	}
    
    
	/**  
	 * 修改提醒信息
	 * @param context
	 * @param remindId
	 * @param operationId
	 * @param date
	 * @param dayTime
	 * @param handler
	 */
	public void updateRemind(Context context, String remindId,
			String operationId, String date, String dayTime, HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("userType", 2);
			jo.put("remindId", remindId);
			jo.put("dayTime", dayTime);
			jo.put("operationId", operationId);
			jo.put("date", date);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, REMIND_HOST, UPDATE_REMIND, jo, handler);

	}
	/**  
	 * 获取提醒列表
	 * @param context
	 * @param groupId 为空时不传
	 * @param patientId
	 * @param operationId
	 * @param reDate
	 * @param pageNo
	 * @param pageSize
	 * @param handler
	 */
	public void getRemindList(Context context, String groupId,
			String patientId, String operationId, String reDate, int pageNo,
			int pageSize, HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("userType", 2);
			jo.put("patientId", patientId);
			jo.put("operationId", operationId);
			jo.put("reDate", reDate);
			jo.put("pageNo", pageNo);
			jo.put("pageSize", pageSize);
			if(!StringUtils.isEmpty(groupId)){
			jo.put("groupId", groupId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, REMIND_HOST, GET_REMIND_LIST, jo, handler);
	}

	/**
	 * 获取患者的下一个提醒列表
	 */
	public void getPatientRemindList(Context context, String incmntInfo, HttpHandler handler) {
		String host = getNet() + "/srv/mobapp/reminds/doctor/patient/next/list.spr";
		JSONObject jo = new JSONObject();
		try {
			jo.put("doctorId", UserManager.getInstance().getSaveID());
			jo.put("operationId", 4);
			jo.put("incmntInfo", incmntInfo);
			requestUsePathParas(context, host, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**  
	 * 更新提醒状态
	 * @param context
	 * @param remindId
	 * @param operationIdm
	 * @param stateId
	 * @param handler
	 */
	public void updateOneRemind(Context context, String remindId,
			String operationIdm, String stateId, HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("remindId", remindId);
			jo.put("operationId", operationIdm);
			jo.put("stateId", stateId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, REMIND_HOST, UPDATE_ONE_REMIND, jo, handler);
	}

	/**
	 * 某位患者的住院安排：当前安排 nextRemind 和历史 list
	 */
	public void getDoctorRemindList(Context context, String patientId, HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("patientId", patientId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, REMIND_HOST, GET_DOCTOR_REMIND_LIST, jo, handler);
	}

	/**
	 * 新建住院安排（remindId 为空）或修改已有安排
	 */
	public void newRemind(Context context, String patientId, String date, String content, String stateId,
			String remindId, String userType, HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("patientId", patientId);
			jo.put("date", date);
			jo.put("content", content);
			jo.put("stateId", stateId);
			jo.put("remindId", remindId);
			jo.put("userType", userType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, REMIND_HOST, NEW_REMIND, jo, handler);
	}

	/**
	 * 保存患者改约后的提醒（改约表单的“同意”）
	 */
	public void requestSaveRemind(Context context, String remindId, String patientId, String groupId, String doctorId,
			String date, String content, String ifApp, String recipients, HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("remindId", remindId);
			jo.put("patientId", patientId);
			jo.put("groupId", groupId);
			jo.put("doctorId", doctorId);
			jo.put("date", date);
			jo.put("content", content);
			jo.put("ifApp", ifApp);
			jo.put("recipients", recipients);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, REMIND_HOST, SAVE_REMIND, jo, handler);
	}

	/**
	 * 保存日程（添加日程 remindId 为 0；确认复诊 confirm 为 1），返回 result
	 */
	public void requestConfirm(Context context, int remindId, int userId, int docId, String date, String content,
			int confirm, String ifApp, String ifMsg, HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("remindId", remindId);
			jo.put("patientId", userId);
			jo.put("doctorId", docId);
			jo.put("date", date);
			jo.put("content", content);
			jo.put("confirm", confirm);
			jo.put("ifApp", ifApp);
			jo.put("ifMsg", ifMsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, REMIND_HOST, SAVE_REMIND, jo, handler);
	}

	/**
	 * 删除日程，返回 result
	 */
	public void requestDeleteSchedule(Context context, int remindId, HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("remindId", remindId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, REMIND_HOST, DELETE_REMIND, jo, handler);
	}
	
	/**  
	 * 病历本-保存病历
	 * @param context
	 * @param recordInfo
	 * @param isDoctor
	 * @param patientId
	 * @param handler
	 */
	public void saveRecord(Context context, IllnessRecords recordInfo, String isDoctor, String patientId, HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			GsonBuilder gsonBuilder = new GsonBuilder();  
			Gson gson = gsonBuilder.create();
			Type type = new TypeToken<ArrayList<CaseFlag>>(){}.getType();
			jo.put("caseId", recordInfo.getCaseId());
			jo.put("caseDate", recordInfo.getCasedate());
			String falg = gson.toJson(recordInfo.getFlagsList(), type);
			if(!StringUtils.isEmpty(falg)&&!falg.equals("null")){
				jo.put("falg", falg);
			}else{
				jo.put("falg", "");
			}
			jo.put("isDoctor", isDoctor);
			jo.put("patientId", patientId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, CASE_HOST, SAVE_CASE, jo, handler);
	}
	
	
	/**  
	 * 根据时间得到某个病例
	 * @param context
	 * @param isDoctor
	 * @param patientId
	 * @param caseDate
	 * @param handler
	 */
	public void getCaseByDate(Context context, String isDoctor, String patientId, String caseDate, HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("isDoctor", isDoctor);
			jo.put("patientId", patientId);
			jo.put("caseDate", caseDate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, CASE_HOST, GET_CASE_BY_DATE, jo, handler);
	}
	
	
	/** 
	 * 获得某个病例标示
	 * @param context
	 * @param isDoctor
	 * @param patientId
	 * @param handler
	 */
	public void getFlag(Context context, String isDoctor, String patientId, HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("isDoctor", isDoctor);
			jo.put("patientId", patientId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, CASE_HOST, GET_FLAG, jo, handler);
	}
	
	
	
	/**
	 * 获取标记
	 * @param context
	 * @param handler
	 */
	public void getFlagList(Context context, 
			HttpHandler handler) {
		JSONObject jo = new JSONObject();
		request(context, CASE_HOST, GET_FLAG_LIST, jo, handler);
	}
	

	
	/**  
	 * 保存病历
	 * @param context
	 * @param patientId
	 * @param recordCase
	 * @param medicalRecordPics
	 * @param handler
	 */
	public void saveCase(Context context, String patientId, RecordCase recordCase, JSONArray medicalRecordPics, HttpHandler handler) {
		String host = "srv/mobapp/medicalRecord/" + patientId + "/add.spr";
		JSONObject jo = new JSONObject();
		try {
			jo.put("recordDate", recordCase.getCasedate());
			jo.put("description", recordCase.getDescription());
			jo.put("medicalRecordPics", medicalRecordPics);
			
			request(context, host, null, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**  
	 * 更新病历
	 * @param context
	 * @param patientId
	 * @param recordCase
	 * @param medicalRecordPics
	 * @param handler
	 */
	public void updateCase(Context context, String patientId, RecordCase recordCase, JSONArray medicalRecordPics, HttpHandler handler) {
		String host = "srv/mobapp/medicalRecord/" + patientId + "/update.spr";
		JSONObject jo = new JSONObject();
		try {
			String caseId = recordCase.getId();
			jo.put("recordId", caseId);
			jo.put("recordDate", recordCase.getCasedate());
			jo.put("description", recordCase.getDescription());
			jo.put("medicalRecordPics", medicalRecordPics);
			
			request(context, host, null, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**  
	 * 删除病历
	 * @param context
	 * @param caseId
	 * @param handler
	 */
	public void deleteCase(Context context, String caseId, HttpHandler handler) {
		String host = "srv/mobapp/medicalRecord/" + caseId + "/delete.spr";
		JSONObject jo = new JSONObject();
		try {
			request(context, host, null, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public void getCaseList(Context context, String patientId, int pageNo, int pageSize, HttpHandler handler) {
		String host = getNet() + "/srv/mobapp/medicalRecord/" + patientId + "/page/list.spr";
		JSONObject jo = new JSONObject();
	    try {
			jo.put("pageNum", pageNo);
			jo.put("pageSize", pageSize);
    		requestUsePathParas(context, host, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	
	
	/**  
	 * 医生创建订单
	 * @param context
	 * @param toVoip
	 * @param needMoney
	 * @param handler
	 */
	public void createOrder(Context context, String toVoip, 
			int needMoney, HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("userId", UserManager.getInstance().getSaveID());
			jo.put("token", UserManager.getInstance().getToken());
			jo.put("userType", 2);
			jo.put("fromVoip", UserManager.getInstance().getVoipAccount());
			jo.put("toVoip", toVoip);
			jo.put("needMoney", needMoney);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, ORDER_HOST, GET_CREATE_ORDER, jo, handler);
	}
	
	/**  
	 * 医生获取订单状态
	 * @param context
	 * @param toVoip
	 * @param handler
	 */
	public void doctorGetOrderStatus(Context context, String toVoip,
			HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("doctorId", UserManager.getInstance().getSaveID());
			jo.put("token", UserManager.getInstance().getToken());
			jo.put("fromVoip", UserManager.getInstance().getVoipAccount());
			jo.put("toVoip", toVoip);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, ORDER_HOST, GET_DOCTOR_ORDER_STATUS, jo, handler);
	}
	
	
	/**  
	 * 医生关闭订单
	 * @param context
	 * @param voip
	 * @param orderLogId
	 * @param handler
	 */
	public void dcCloseOrder(Context context, String voip, String orderLogId,
			HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("doctorId", UserManager.getInstance().getSaveID());
			jo.put("token", UserManager.getInstance().getToken());
			jo.put("voip", voip);
			jo.put("orderLogId", orderLogId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, ORDER_HOST, DC_CLOSE_ORDER, jo, handler);
	}
	
	
	/**  
	 * 加一轮对话
	 * @param context
	 * @param voip
	 * @param orderLogId
	 * @param handler
	 */
	public void addChatNum(Context context,
			 String voip, String orderLogId, HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("token", UserManager.getInstance().getToken());
			jo.put("toVoip", voip);
			jo.put("fromVoip", UserManager.getInstance().getVoipAccount());
			jo.put("orderLogId", orderLogId);
			jo.put("userType", 2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, ORDER_HOST, ADD_CHAT_NUM, jo, handler);
	}

    /**
     *获取文章列表
     *  @param pageSize
     *  @param pageNo
     *  @param libraryId
     *  @param columnId
     *  @param cancerId
     *  @param keyWord
     *  @param handler
     */
	public void getTGArticleList(Context context, int pageSize, 
			int pageNo, int libraryId,
			String columnId, String cancerId, String keyWord,
			HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("userType", 2);
			jo.put("libraryId", libraryId);
			jo.put("columnId", columnId);
			jo.put("cancerId", cancerId);
			jo.put("keyWord", keyWord);
			jo.put("pageSize", pageSize);
			jo.put("pageNo", pageNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, ARTICLE_HOST, GET_GET_TGARTICLE_LIST, jo, handler);
	}

	/** 按病症、文教库分页取文章（"0"为全部）：返回list */
	public void getArticleList(Context context, String cancerId, String columnId, String type, String userId,
			String updateTime, int pageSize, int pageNo, HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("cancerId", cancerId);
			jo.put("columnId", columnId);
			jo.put("type", type);
			jo.put("userId", userId);
			jo.put("updateTime", updateTime);
			jo.put("pageSize", pageSize);
			jo.put("pageNo", pageNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, ARTICLE_HOST, "getArticleList", jo, handler);
	}

	/** 病症和文教库列表：返回cancerList和columnList */
	public void getParamList(Context context, HttpHandler handler) {
		request(context, ARTICLE_HOST, "getParamList", new JSONObject(), handler);
	}

	/** 按关键字搜索文章：返回currentPage、totalPage和list */
	public void getArticleByKeyword(Context context, String keyWord, int pageSize, int pageNo, HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("keyWord", keyWord);
			jo.put("pageSize", pageSize);
			jo.put("pageNo", pageNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, ARTICLE_HOST, "getArticleByKeyword", jo, handler);
	}

	/** 给文章评论点赞（action 1）或取消点赞（action 0）：返回result */
	public void zanComment(Context context, String commentId, int action, HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("commentId", commentId);
			jo.put("action", action);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, ARTICLE_HOST, "zanComment", jo, handler);
	}

	/** 文章评论列表（hot为true时按赞数排）：返回count和list */
	public void getCommontList(Context context, String articleId, boolean hot, int pageSize, int pageNo, HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("articleId", articleId);
			jo.put("hot", hot ? 1 : 0);
			jo.put("pageSize", pageSize);
			jo.put("pageNo", pageNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, ARTICLE_HOST, "getCommontList", jo, handler);
	}

	/** 评论文章 */
	public void addComment(Context context, String articleId, String content, HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("articleId", articleId);
			jo.put("content", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, ARTICLE_HOST, "addComment", jo, handler);
	}


	
	
/**  
* 查询收藏文章列表
* @param context
* @param updateTime
* @param handler
*/
public void getFavoriteArticleList(Context context, String updateTime, 
				HttpHandler handler) {
	JSONObject jo = new JSONObject();
	try {
		jo.put("userType", 2);
		jo.put("updateTime", updateTime);
	} catch (JSONException e) {
		e.printStackTrace();
	}
	request(context, ARTICLE_HOST, GET_FAVORITE_ARTICLE_LIST, jo, handler);
}

/**  
* 医生更新文章收藏数据
* @param context
* @param articleId
* @param favorite true时deleteFlag为1，否则为2
* @param handler
*/
public void updateFavoriteData(Context context, String articleId, 
		boolean favorite, HttpHandler handler) {
	JSONObject jo = new JSONObject();
	try {
		jo.put("userType", 2);
		jo.put("articleId", articleId);
		if (favorite) {
			jo.put("deleteFlag", 1);			
		} else {
			jo.put("deleteFlag", 2);		
		}
	} catch (JSONException e) {
		e.printStackTrace();
	}
	request(context, ARTICLE_HOST, UPDATE_FAVORITE_DATA, jo, handler);
}

    /**
     * 获取Banner列表
     * @param context
     * @param viewId
     * @param handler
     */
    public void getTGBannerList(Context context, int viewId, 
			HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("viewId", viewId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, ARTICLE_HOST, GET_TGBANNER_LIST, jo, handler);
    }


    /**
     * 获取Banner列表
     * @param context
     * @param clientType 未使用，固定传2
     * @param updateTime
     * @param handler
     */
    public void getTGBannerList2(Context context, int clientType,String updateTime,
                                HttpHandler handler) {
        String host = getNet() + "/srv/mobapp/advertisement/public/list.spr";
        JSONObject jo = new JSONObject();
        try {
            if (updateTime==null){
                jo.put("clientType", 2);
            }else {
                jo.put("clientType", 2);
                jo.put("updateTime",updateTime);
            }

            requestUsePathParas(context, host, jo, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取癌种列表
     * @param context
     * @param updateTime
     * @param handler
     */
    public void getTGCancerList(Context context, String updateTime,
			HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("updateTime", updateTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, ARTICLE_HOST, GET_TGCANCER_LIST, jo, handler);
    }
	/**  
	 * 查询栏目列表
	 * @param context
	 * @param libraryId
	 * @param updateTime
	 * @param handler
	 */
	public void getTGColumnList(Context context, int libraryId, 
			String updateTime, HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("updateTime", updateTime);
			jo.put("libraryId", libraryId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, ARTICLE_HOST, GET_TGCOLUMN_LIST, jo, handler);
	}
	/**  
	 * 根据文章ID获取内容
	 * @param context
	 * @param articleId
	 * @param handler
	 */
	public void getArticleById(Context context, 
			String articleId, HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("articleId", articleId);
			String userId = UserManager.getInstance().getSaveID();
			if(!TextUtils.isEmpty(userId)){
				jo.put("userId",userId);
				jo.put("userType",2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, ARTICLE_HOST, GET_ARTICLE_BY_ID, jo, handler);
	}

	/**
	 * 新建工作群
	 */
	public void CreatNewWork(Context context, String titleName, JSONArray jsonArray, HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("groupName", titleName);
			jo.put("doctorList", jsonArray);
			request(context, CREA_WORKING, null, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取同群医生列表
	 */
	public void getDoctorListSame(Context context, String workGroupId, HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("rlGroupId", workGroupId);
			jo.put("doctorId", UserManager.getInstance().getSaveID());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, USER_GROUPS_HOST, GET_DOCTOR_LIST_SAME, jo, handler);
	}

	/**
	 * 获取同科室医生列表
	 */
	public void getDoctorListSameNewEstablish(Context context, HttpHandler handler) {
		String hoString = getNet() + "/srv/mobapp/group/same/department/doctor/list.spr";
		JSONObject jo = new JSONObject();
		try {
			requestUsePathParas(context, hoString, jo, handler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改患者备注
	 */
	public void updatePatientRemark(Context context, String doctorId, String patientId, String remark2,
			HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("doctorId", doctorId);
			jo.put("patientId", patientId);
			jo.put("remark2", remark2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, GROUP_ADD_BUDDY, UPDATE_PATIENT_REMARK, jo, handler);
	}
	
	
	/**  
	 * 获取医生资料
	 * @param context
	 * @param doctorId
	 * @param handler
	 */
	public void getPersonalData(Context context, 
			String doctorId, HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("doctorId", doctorId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, LOGON_HOST_NEW, GET_DOCTOR_INFO, jo, handler);
	}

    /**请求获取医院列表*/
    public void getDepartmentList(Context context, int cityId, HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("cityId", cityId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, LOGON_HOST_NEW, GET_DEPARTMENT_LIST, jo, handler);
    }

	/**
	 * 新建工作群
	 */
	public void requestCreateNewGroup(Context context, String telNo, String groupName, String permission,
			String declared, String groupType, HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("telNo", telNo);
			jo.put("groupName", groupName);
			jo.put("permission", permission);
			jo.put("declared", declared);
			jo.put("groupType", groupType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, USER_GROUPS_HOST, GET_CREATE_WORK_GROUP, jo, handler);
	}

	/**
	 * 按手机号把医生加入工作组，返回 resultCode、doctorTel、headimg、voipAccount、doctorName、groupStart、doctorId
	 */
	public void requestAddFriend(Context context, String telNo, String groupId, String doctorTel, String type,
			String department, HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("telNo", telNo);
			jo.put("groupId", groupId);
			jo.put("doctorTel", doctorTel);
			jo.put("type", type);
			jo.put("department", department);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, USER_GROUPS_HOST, "addFriend", jo, handler);
	}

	/**
	 * 和患者建立聊天群（健康管理“发消息”），返回 result、groupName、rlGroupId、updateTime
	 */
	public void requestCreateGroupChat(Context context, String telNo, String toTelNo, String groupType,
			String permission, String declared, String groupName, HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("telNo", telNo);
			jo.put("toTelNo", toTelNo);
			jo.put("groupType", groupType);
			jo.put("permission", permission);
			jo.put("declared", declared);
			jo.put("groupName", groupName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, USER_GROUPS_HOST, "createGroupChat", jo, handler);
	}

	/**
	 * 请求发送短信验证码
	 */
	public void requestSendVerifyCode(Context context, String phone, HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("telNo", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, LOGON_HOST, REQUEST_SEND_VERIFY_CODE, jo, handler);
	}

	/**
	 * 医生添加患者
	 */
	public void requestAddDoctorPatient(Context context, String phone, String toTelNo, String type,
			String groupType, String groupStart, String collaborationId, HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("telNo", phone);
			jo.put("toTelNo", toTelNo);
			jo.put("groupType", groupType);
			jo.put("groupStart", groupStart);
			jo.put("collaborationId", collaborationId);
			jo.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, GROUP_ADD_BUDDY, GET_ADDDOCTOR_PATIENT, jo, handler);
	}

	/**
	 * 医生的患者（含好友申请、已删除的），updateTime 之后有变动的；updateTime 为空时全部
	 */
	public void requestQuerDoctorPatient(Context context, String phone, String updateTime, String type,
			HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("telNo", phone);
			jo.put("updateTime", updateTime);
			jo.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, GROUP_ADD_BUDDY, GET_DOCTOR_PATIENT, jo, handler);
	}

	/**  
	 * 短信验证码验证
	 * @param context
	 * @param phone
	 * @param code
	 * @param password
	 * @param updateTime
	 * @param handler
	 */
	public void verifyCode(Context context, String phone, String code, 
			String password, String updateTime, HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("telNo", phone);
			jo.put("code", code);
			jo.put("password", password);
			jo.put("updateTime", updateTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, LOGON_HOST_NEW, VERIFY_CODE, jo, handler);
	}

	
	/**  
	 * 根据医生ID和token登录
	 * @param context
	 * @param doctorId
	 * @param token
	 * @param handler
	 */
	public void loginByTelNoAndToken(Context context, String doctorId,
			String token,
			HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("doctorId", doctorId);
			jo.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, LOGON_HOST_NEW, LOGIN_BY_PHONE_AND_TOKEN, jo, handler);
	}
	
	
	/**  
	 * 更新医生基本资料
	 * @param context
	 * @param telNo
	 * @param userName
	 * @param hospital
	 * @param department
	 * @param title
	 * @param city
	 * @param hospitalId
	 * @param departmentId
	 * @param handler
	 */
	public void loginBasicInfo(Context context, String telNo, String userName, 
			String hospital, String department, String title, String city, 
			String hospitalId, String departmentId, HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("telNo", telNo);
			jo.put("userName", userName);
			jo.put("hospital", hospital);
			jo.put("department", department);
			jo.put("title", title);
			jo.put("city", city);
			jo.put("hospitalId", hospitalId);
			jo.put("departmentId", departmentId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, LOGON_HOST_NEW, LOGIN_BASIC_INFO, jo, handler);
	}

	
	
	/**  
	 * 更新医生可选信息，空值不传
	 * @param context
	 * @param telNo
	 * @param userName
	 * @param hospital
	 * @param department
	 * @param title
	 * @param city
	 * @param departmentTel
	 * @param workTime
	 * @param skill
	 * @param hospitalId
	 * @param departmentId
	 * @param handler
	 */
	public void updateInfo(Context context, String telNo, String userName, 
			String hospital, String department, String title, String city, 
			String departmentTel, String workTime, String skill, 
			String hospitalId, String departmentId, HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			if(!StringUtils.isNullEmpty(telNo)){
				jo.put("telNo", telNo);
			}
			if(!StringUtils.isNullEmpty( userName)){
				jo.put("userName", userName);
			}
			if(!StringUtils.isNullEmpty(hospital)){
				jo.put("hospital", hospital);
			}
			if(!StringUtils.isNullEmpty(department)){
				jo.put("department", department);
			}
			if(!StringUtils.isNullEmpty(title)){
				jo.put("title", title);
			}
			if(!StringUtils.isNullEmpty(city)){
				jo.put("city", city);
			}
			if(!StringUtils.isNullEmpty(departmentTel)){
				jo.put("departmentTel", departmentTel);
			}
			if(!StringUtils.isNullEmpty(workTime)){
				jo.put("workTime", workTime);
			}
			if(!StringUtils.isNullEmpty(skill)){
				jo.put("skill", skill);
			}
			if(!StringUtils.isNullEmpty(hospitalId)){
				jo.put("hospitalId", hospitalId);
			}
			if(!StringUtils.isNullEmpty(departmentId)){
				jo.put("departmentId", departmentId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, LOGON_HOST_NEW, LOGIN_INFOMATION, jo, handler);
	}

	/**
	 * 认证信息提交（旧版认证页）：头像、姓名、科室电话、地区、医院、科室、职称、门诊时间、擅长、认证图片
	 */
	public void submittedPersonalData(Context context, String headimg, String userName, String departmentTel,
			String city, String hospital, String department, String title, String workTime, String skill,
			String paperworkUrl, HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("headimg", headimg);
			jo.put("userName", userName);
			jo.put("departmentTel", departmentTel);
			jo.put("city", city);
			jo.put("hospital", hospital);
			jo.put("department", department);
			jo.put("title", title);
			jo.put("workTime", workTime);
			jo.put("skill", skill);
			jo.put("paperworkUrl", paperworkUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, LOGON_HOST_NEW, LOGIN_INFOMATION, jo, handler);
	}
	
	
	/** 
	 * 根据手机号和密码登录
	 * @param context
	 * @param phone
	 * @param pwd
	 * @param handler
	 */
	public void loginByPhoneAndPassword(Context context, String phone, String pwd,
			HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("telNo", phone);
			jo.put("password", pwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, LOGON_HOST_NEW, LOGIN_BY_PASSWORD, jo, handler);
	}
	
	/**  
	 * 添加医生模板
	 * @param context
	 * @param content
	 * @param title
	 * @param handler
	 */
	public void requestAddModel(Context context, String content, String title, HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("content", content);
			jo.put("title", title);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, DOC_MODEL_HOST, DOC_ADD_MODEL_METHOD, jo, handler);
	}
	
	/**
	 * 修改模板
	 * @param context
	 * @param content
	 * @param title
	 * @param replyId
	 * @param commonModule
	 * @param handler
	 */
	public void requestUpdateModel(Context context, String content, String title, 
			int replyId, String commonModule, HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("content", content);
			jo.put("title", title);
			jo.put("replyId", replyId);
			jo.put("commonModule", commonModule);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, DOC_MODEL_HOST, DOC_ADD_MODEL_METHOD, jo, handler);
	}
	
	/**  
	 * 获取模板列表
	 * @param context
	 * @param userId
	 * @param pageSize
	 * @param pageNo
	 * @param handler
	 */
	public void requestModelList(Context context, String userId, int pageSize, int pageNo,
			HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("userId", userId);
			jo.put("pageSize", pageSize);
			jo.put("pageNo", pageNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, DOC_MODEL_HOST, DOC_MODLE_LIST_METHOD, jo, handler);
	}
	/**  
	 * 删除模板
	 * @param context
	 * @param replyId
	 * @param commonModule
	 * @param type 模板类型
	 * @param handler
	 */
	public void requestDeleteModel(Context context, int replyId, String commonModule, String type, HttpHandler handler) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("replyId", replyId);
			jo.put("commonModule", commonModule);
			jo.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, DOC_MODEL_HOST, DOC_DELETE_MODEL_METHOD, jo, handler);
	}
	
	/*
	 * 得到医生群聊列表
	 */
	
	public void getGroupChatlist(Context context, String incmntInfo, HttpHandler handler){
		String host = getNet() + "/srv/mobapp/" + GROUP_CHAT_HOST2;
		JSONObject jo = new JSONObject();
		
		try {
			jo.put("incmntInfo",incmntInfo);
			requestUsePathParas(context, host, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**  
	 * 待回复转诊申请列表
	 * @param context
	 * @param handler
	 */
	public void getPatientreFerralList(Context context,
			HttpHandler handler) {
		String host = getNet() + "/" + replyTimeToPatient + GetFerralList;
		JSONObject jo = new JSONObject();
		
		try {
			requestUsePathParas(context, host, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

  
	/**  
	 * 转发回复的预约时间
	 * @param context
	 * @param orderId
	 * @param referralTime
	 * @param handler
	 */
	public void replyTimeToPatient(Context context,
			String orderId, String referralTime, HttpHandler handler) {
		String host=null;
		host = replyTimeToPatient + orderId +"/" + replyTime ;
		JSONObject jo = new JSONObject();
		try {
			//referralTime : yyyy-MM-dd hh:mm:00
			jo.put("referralTime", referralTime + ":00");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(context, host, null, jo, handler);
	}
	/*
	 * 得到群标签列表
	 */
	public void getTag(Context context, String groupId,
			String doctorId, String incmntInfoString, HttpHandler handler) {
		String host = null;
		host = getNet() +"/srv/mobapp/group/" + groupId +"/tag/list.spr";
		JSONObject jo = new JSONObject();
		JSONObject incmntInfo = null;
		try {
			if(!TextUtils.isEmpty(incmntInfoString)){
				incmntInfo = new JSONObject(incmntInfoString);
			}		
			jo.put("doctorId",doctorId);
			jo.put("incmntInfo",incmntInfo);;
			requestUsePathParas(context, host, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		

	}
	/*
	 * 获取标签与患者的关系
	 */
	public void getPatientAndTagRelation(Context context, String groupId,
			String doctorId, String incmntInfoString, HttpHandler handler) {
		String host = null;
		host = getNet() +"/srv/mobapp/group/" + groupId +"/tag/patient/tagList.spr";
		JSONObject jo = new JSONObject();
		
		try {
			jo.put("doctorId", doctorId);
			jo.put("incmntInfo", incmntInfoString);
			requestUsePathParas(context, host, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 添加患者至标签
	 */
	public void addPatientToTag(Context context, String tagId, 
			String doctorId, String groupId,
			JSONArray patientIds, HttpHandler handler) {
		String host = null;
		host = "srv/mobapp/group/" + groupId +"/tag/patient/batchEnteraTag.spr";
		JSONObject jo = new JSONObject();
		try {
			jo.put("tagId", tagId);
			jo.put("doctorId", doctorId);
			jo.put("patientIds", patientIds);
			request(context, host, null, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/*
	 * 从标签中移除患者
	 */
	public void DeletePatientFromTag(Context context, String tagId, 
			String groupId, 
			JSONArray patientIds, HttpHandler handler) {
		String host = null;
		host = "srv/mobapp/group/" + groupId +"/tag/patient/batchDropaTag.spr";
		JSONObject jo = new JSONObject();
		try {
			jo.put("tagId", tagId);
			jo.put("doctorId", UserManager.getInstance().getSaveID());
			jo.put("patientIds", patientIds);
			request(context, host, null, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/*
	 * 新增标签
	 */
	public void AddTag(Context context, String groupId,
			String doctorId, String tagName, HttpHandler handler) {
		String host = null;
		host = "srv/mobapp/group/" + groupId +"/tag/create.spr";
		JSONObject jo = new JSONObject();
		try {
			jo.put("doctorId", doctorId);
			jo.put("tagName", tagName);
			request(context, host, null, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	/*
	 * 修改标签
	 */
	public void modifyTag(Context context, String tagId, String groupId,
			String doctorId, String newTagName, HttpHandler handler) {
		String host = null;
		host = "srv/mobapp/group/" + groupId +"/tag/modify.spr";
		JSONObject jo = new JSONObject();
		try {
			jo.put("tagId", tagId);
			jo.put("doctorId", doctorId);
			jo.put("newTagName", newTagName);
			request(context, host, null, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}							
	}
	/*
	 * 删除标签
	 */
	public void deleteTag(Context context, String tagId, String groupId,
			String doctorId, HttpHandler handler) {
		String host = null;
		host = "srv/mobapp/group/" + groupId +"/tag/delete.spr";
		JSONObject jo = new JSONObject();
		try {
			jo.put("tagId", tagId);
			jo.put("doctorId", doctorId);
			request(context, host, null, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}				

	}

	public void setPatientTags(Context context, String patientId,
			String groupId, String doctorId, JSONArray tagIds,
			HttpHandler handler) {
		String host = null;
		host = "srv/mobapp/group/" + groupId +"/tag/patient/" + patientId +"/resetAllTags.spr";

		JSONObject jo = new JSONObject();
		try {
			jo.put("doctorId", doctorId);
			jo.put("tagIds", tagIds);
			request(context, host, null, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}				

	}

	public void getPatientTags(Context context, String patientId,
			String groupId, String doctorId, HttpHandler handler) {
		String host = null;
		host = getNet()+"/srv/mobapp/group/" + groupId +"/tag/patient/" + patientId +"/listTags.spr";
		JSONObject jo = new JSONObject();
		try {
			jo.put("doctorId", doctorId);
			requestUsePathParas(context, host, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 *获得联系人
	 * @param context
	 * @param incmntInfoString
	 * @param handler
	 */
	public void getContactList(Context context,
			String  incmntInfoString, HttpHandler handler) {
		String host = null;
		host = getNet() + "/srv/mobapp/contact/list.spr";
		JSONObject jo = new JSONObject();
		try {
			jo.put("doctorId", UserManager.getInstance().getSaveID());
			jo.put("incmntInfo", incmntInfoString);
			requestUsePathParas(context, host, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * 得到群列表成员
	 * @param context
	 * @param incmntInfoString
	 * @param groupType
	 * @param mebType
	 * @param handler
	 */
	public void getGroupMemberList(Context context, 
			String incmntInfoString, String groupType, String mebType, HttpHandler handler) {
		String host = getNet() + "/srv/mobapp/group/patient/relation/allList.spr";
		JSONObject jo = new JSONObject();
		
		try {
			jo.put("doctorId", UserManager.getInstance().getSaveID());
			jo.put("groupType", groupType);
			jo.put("mebType", mebType);
			jo.put("incmntInfo", incmntInfoString);
			requestUsePathParas(context, host, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
    /**
     * 医生助手消息统计-点击
     */
    public void getPhysicianassisted(Context context, int msgId, 
			HttpHandler handler) {
		String host = getNet() + "/srv/mobapp/doctorAssistantMsg/click.spr";
		JSONObject jo = new JSONObject();
	    try {
			jo.put("msgId", msgId);
    		requestUsePathParas(context, host, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
    /**
     * 医生助手消息统计-送达
     */
    public void getPhysicianassistedArrive(Context context, int msgId, 
			HttpHandler handler) {
		String host = getNet() + "/srv/mobapp/doctorAssistantMsg/arrive.spr";
		JSONObject jo = new JSONObject();
	    try {
			jo.put("msgId", msgId);
    		requestUsePathParas(context, host, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
  
    /**
     * 广告统计-点击
     */
    public void getAdvertisassisted(Context context, int advertisementId, 
			HttpHandler handler) {
		String host = getNet() + "/srv/mobapp/advertisement/public/advertisement/"+advertisementId+"/click/count.spr";
		JSONObject jo = new JSONObject();
	    try {
			jo.put("clientType", 2);
    		requestUsePathParas(context, host, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
    
	/**
	 * 请求添加联系人     
	 * @param context
	 * @param handler
	 */
	public void contactRequestAdd(Context context, String patientId, 
			String doctorId, String opType, String addType,
			HttpHandler handler) {
		String host = "srv/mobapp/contact/request/add.spr";
		JSONObject jo = new JSONObject();
		try {
			jo.put("doctorId", UserManager.getInstance().getSaveID());
			jo.put("patientId", patientId);
			jo.put("opType", opType);
			jo.put("addType", addType);
			request(context, host, null, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 请求添加群成员     
	 * @param context
	 * @param handler
	 */
	public void contactRequestAddGroup(Context context, String patientId, 
			String opDoctorId, String opType, String groupId,
			HttpHandler handler) {
		String host = "srv/mobapp/group/patient/relation/request/allow.spr";
		JSONObject jo = new JSONObject();
		try {
			jo.put("patientId", patientId);
			jo.put("opDoctorId", opDoctorId);
			jo.put("opType", opType);
			jo.put("groupId", groupId);
			request(context, host, null, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 *
	 * 获取患者详情
	 */
	public void getPatientDetail(Context context, String patientId, 
			HttpHandler handler) {
		String host = getNet() + "/srv/mobapp/patient/" + patientId +"/info/detail.spr";
		JSONObject jo = new JSONObject();
	    try {
    		requestUsePathParas(context, host, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
	/**
	 * 请求群列表
	 */
	public void reqGroupList(Context context, String incmntInfo, String type, 
			HttpHandler handler) {
		String host = getNet() + "/srv/mobapp/group/list.spr";
		JSONObject jo = new JSONObject();
	    try {
			jo.put("doctorId", UserManager.getInstance().getSaveID());
			jo.put("type", type);
			jo.put("incmntInfo", incmntInfo);
    		requestUsePathParas(context, host, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
	/**
	 * 
	 * 群资料
	 */
	public void reqGroupInfo(Context context, String groupId, 
			HttpHandler handler) {
		String host = getNet() + "/srv/mobapp/group/" + groupId +"/info/detail.spr";
		JSONObject jo = new JSONObject();
	    try {
    		requestUsePathParas(context, host, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
	/**
	 * 群成员
	 */
	public void reqGroupPatient(Context context, String groupId, 
			String incmntInfo, HttpHandler handler) {
		String host = getNet() + "/srv/mobapp/group/patient/relation/someList.spr";
		JSONObject jo = new JSONObject();
	    try {
			jo.put("doctorId", UserManager.getInstance().getSaveID());
			jo.put("incmntInfo", incmntInfo);
			jo.put("groupId", groupId);
    		requestUsePathParas(context, host, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
	public void groupInfoModify(Context context, String groupId, String groupName, 
			String groupPriceId, String showInContacts, String newAdminId,
			HttpHandler handler) {
		String host = "srv/mobapp/group/" + groupId +"/info/modify.spr";
		JSONObject jo = new JSONObject();
	    try {
			jo.put("doctorId", UserManager.getInstance().getSaveID());
			if(!StringUtils.isEmpty(showInContacts))jo.put("showInContacts", showInContacts);
			if(!StringUtils.isEmpty(groupPriceId))jo.put("groupPriceId", groupPriceId);
			if(!StringUtils.isEmpty(newAdminId))jo.put("newAdminId", newAdminId);
			if(!StringUtils.isEmpty(groupName))jo.put("groupName", groupName);
    		request(context, host, null, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
	public void groupMemberDeleteDoctor(Context context, String groupId, String deleteId,
			HttpHandler handler) {
		String host = "srv/mobapp/group/" + groupId +"/member/deleteDoctor.spr";
		JSONObject jo = new JSONObject();
	    try {
			jo.put("optId", UserManager.getInstance().getSaveID());
			jo.put("deleteId", deleteId);
    		request(context, host, null, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
	public void groupMemberAddDoctor(Context context, 
			String groupId, String newDoctorTel,
			HttpHandler handler) {
		String host = "srv/mobapp/group/" + groupId +"/member/addDoctor.spr";
		JSONObject jo = new JSONObject();
	    try {
			jo.put("adminId", UserManager.getInstance().getSaveID());
			jo.put("newDoctorTel", newDoctorTel);
    		request(context, host, null, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
	//手机号查询新的医生信息
	public void getDoctorFromPhone(Context context, String newDoctorTel,
			HttpHandler handler) {
		String host = getNet() + "/srv/mobapp/doctor/condition/list.spr";
		JSONObject jo = new JSONObject();
	    try {
			jo.put("doctorTel", newDoctorTel);
    		requestUsePathParas(context, host, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
	public void groupMemberQuit(Context context, String groupId,
			HttpHandler handler) {
		String host = "/srv/mobapp/group/" + groupId +"/member/quit.spr";
		JSONObject jo = new JSONObject();
	    try {
			jo.put("doctorId", UserManager.getInstance().getSaveID());
    		request(context, host, null, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
	public void groupMemberCreate(Context context, String groupId, String patientId,
			HttpHandler handler) {
		String host = "/srv/mobapp/chatgroup/create.spr";
		JSONObject jo = new JSONObject();
	    try {
			jo.put("doctorId", UserManager.getInstance().getSaveID());
			jo.put("groupId", groupId);
			jo.put("patientId", patientId);
    		request(context, host, null, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
	public void delbuddy(Context context, String patientId, 
			HttpHandler handler) {
		String host = "/srv/mobapp/contact/delete.spr";
		JSONObject jo = new JSONObject();
	    try {
		    jo.put("doctorId", UserManager.getInstance().getSaveID());
		    jo.put("patientId", patientId);
				request(context, host, null, jo, handler);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	public void reqDoctorAddPatient(Context context, String patientId, 
			String groupId, String remark, HttpHandler handler) {
		String host = "srv/mobapp/group/patient/relation/dc/request/add.spr";
		JSONObject jo = new JSONObject();
	    try {
			jo.put("patientId", patientId);
			jo.put("opDoctorId", UserManager.getInstance().getSaveID());
			jo.put("groupId", groupId);
			jo.put("remark", remark);
    		request(context, host, null, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
	public void reqDeletePatient(Context context, String patientId, 
			String groupId, HttpHandler handler) {
		String host = "srv/mobapp/group/patient/relation/dc/request/del.spr";
		JSONObject jo = new JSONObject();
	    try {
			jo.put("patientId", patientId);
			jo.put("opDoctorId", UserManager.getInstance().getSaveID());
			jo.put("groupId", groupId);
    		request(context, host, null, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
	/**
	 * 个人和群约诊限价
	 */
	public void reqPersonalAndGroupPrices(Context context, 
			String doctorId, String token, HttpHandler handler) {
		String host = getNet() + "/srv/mobapp/doctor/" + doctorId +"/purse/summary.spr";
		JSONObject jo = new JSONObject();
	    try {
			jo.put("doctorId", doctorId);
			jo.put("token", UserManager.getInstance().getToken());
    		requestUsePathParas(context, host, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
	public void setPersonalPrice(Context context, 
			String doctorId, String token, String myPriceId, HttpHandler handler) {
		String host = "srv/mobapp/doctor/" + doctorId +"/purse/price/mofify.spr";
		JSONObject jo = new JSONObject();
	    try {
			jo.put("doctorId", doctorId);
			jo.put("token", UserManager.getInstance().getToken());
			jo.put("myPriceId", myPriceId);
    		request(context, host, null, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
	public void setGroupPrice(Context context, 
			String doctorId, String token, String groupId, String groupPriceId, 
			HttpHandler handler) {
		String host = "srv/mobapp/group/" + groupId +"/purse/price/mofify.spr";
		JSONObject jo = new JSONObject();
	    try {
			jo.put("doctorId", doctorId);
			jo.put("token", UserManager.getInstance().getToken());
			jo.put("groupId", groupId);
			jo.put("groupPriceId", groupPriceId);
    		request(context, host, null, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
	public void reqPrices(Context context, 
			String doctorId, String token, HttpHandler handler) {
		String host = getNet() + "/srv/mobapp/common/public/price/list/query.spr";
		JSONObject jo = new JSONObject();
	    try {
			jo.put("doctorId", doctorId);
			jo.put("token", UserManager.getInstance().getToken());
    		requestUsePathParas(context, host, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
	public void reqDoctorIncome(Context context, String sqlDate,
			HttpHandler handler) {
		String host = getNet() + "/srv/mobapp/doctor/" + 
	    UserManager.getInstance().getSaveID() +"/purse/income.spr";
		JSONObject jo = new JSONObject();
	    try {
			jo.put("sqlDate", sqlDate);
    		requestUsePathParas(context, host, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
	public void reqSingleIncome(Context context, String monthDate, 
			String incmntInfo, HttpHandler handler) {
		String host = getNet() + "/srv/mobapp/doctor/" 
	    + UserManager.getInstance().getSaveID() +"/purse/income/list.spr";
		JSONObject jo = new JSONObject();
	    try {
			jo.put("monthDate", monthDate);
			jo.put("incmntInfo", incmntInfo);
    		requestUsePathParas(context, host, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
	public void reqGroupIncome(Context context, String groupId, 
			String monthDate, String incmntInfo, HttpHandler handler) {
		String host = getNet() + "/srv/mobapp/group/" + groupId +"/purse/income/list.spr";
		JSONObject jo = new JSONObject();
	    try {
			jo.put("doctorId", UserManager.getInstance().getSaveID());
			jo.put("monthDate", monthDate);
			jo.put("incmntInfo", incmntInfo);
    		requestUsePathParas(context, host, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
	public void reqAliPay(Context context,
			HttpHandler handler) {
		String host = getNet() + "/srv/mobapp/doctor/" + 
	    UserManager.getInstance().getSaveID() +"/purse/alipay/query.spr";
		JSONObject jo = new JSONObject();
	    try {
    		requestUsePathParas(context, host, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
	public void setAliPay(Context context, String alipayName,
			String alipayAccount, HttpHandler handler) {
		String host = "srv/mobapp/doctor/" + 
	    UserManager.getInstance().getSaveID() +"/purse/alipay/bind.spr";
		JSONObject jo = new JSONObject();
	    try {
			jo.put("alipayName", alipayName);
			jo.put("alipayAccount", alipayAccount);
    		request(context, host, null, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
	/**
	 * 创建聊天群
	 */
	public void reqChatgroupCreate(Context context, String groupId,
			String patientId, HttpHandler handler) {
		String host = "srv/mobapp/chatgroup/create.spr";
		JSONObject jo = new JSONObject();
		try {
			jo.put("doctorId", UserManager.getInstance().getSaveID());
			jo.put("groupId", groupId);
			jo.put("patientId", patientId);
			request(context, host, null, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 请求问卷列表
	 */
	public void reqQunairList(Context context, int pageNum,  
			int pageSize, HttpHandler handler) {
		String host = getNet() + "/srv/mobapp/survey/list.spr";
		JSONObject jo = new JSONObject();
		try {
			jo.put("suitScope", 0);
			jo.put("type", 1);
			jo.put("doctorId", UserManager.getInstance().getSaveID());
			jo.put("pageNum", pageNum);
			jo.put("pageSize", pageSize);
			requestUsePathParas(context, host, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 请求单对单问卷
	 */
	public void reqDocQunSin(Context context, String mRecipients, 
			int status, String surveyId, HttpHandler handler) {
		String host = "srv/mobapp/survey/send/ask.spr";
		JSONObject jo = new JSONObject();
		try {
			jo.put("doctorId", UserManager.getInstance().getSaveID());
			jo.put("voip", mRecipients);
			jo.put("status", status);
			jo.put("surveyId", surveyId);
			request(context, host, null, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 问卷统计
	 */
	public void reqQunairPaHiList(Context context, String patientId, 
			int pageNum, int pageSize, HttpHandler handler) {
		String host = getNet() + "/srv/mobapp/survey/history/list.spr";
		JSONObject jo = new JSONObject();
		try {
			jo.put("patientId", patientId);
			jo.put("type", 1);
			jo.put("pageNum", pageNum);
			jo.put("pageSize", pageSize);
			requestUsePathParas(context, host,jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void getGroupInfo(Context context, String rlGroupId,
			HttpHandler handler) {
		String host = getNet() + "/srv/mobapp/chatgroup/info/detail.spr";
		JSONObject jo = new JSONObject();
		try {
			jo.put("rlGroupId", rlGroupId);
			requestUsePathParas(context, host, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void reqCaseToken(Context context, String patientId, int number, 
			HttpHandler handler) {
		String host = getNet() + "/srv/cdn/qiniu/upload/patient/caseImg.spr";
		JSONObject jo = new JSONObject();
		try {
			jo.put("number", number);
			jo.put("patientId", patientId);
			requestUsePathParas(context, host, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void reqAvatarToken(Context context, 
			HttpHandler handler) {
		String host = getNet() + "/srv/cdn/qiniu/upload/doctor/headImg.spr";
		JSONObject jo = new JSONObject();
		try {
			jo.put("doctorId", UserManager.getInstance().getSaveID());
			requestUsePathParas(context, host, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void reqPaperToken(Context context, int type,
			HttpHandler handler) {
		String host = getNet() + "/srv/cdn/qiniu/upload/doctor/paper.spr";
		JSONObject jo = new JSONObject();
		try {
			jo.put("doctorId", UserManager.getInstance().getSaveID());
			jo.put("paperworkType", type);
			requestUsePathParas(context, host, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void callback(Context context, String patientId, String toPhone,
			HttpHandler handler) {
		String host = "srv/IM/phone/callback.spr";
		JSONObject jo = new JSONObject();
		try {
			jo.put("from", UserManager.getInstance().getSavePhone());
			jo.put("to", toPhone);
			jo.put("doctorId", UserManager.getInstance().getSaveID());
			jo.put("userId", patientId);
			request(context, host, null, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    public void reqHomeNotice(Context context, 
			HttpHandler handler) {
		String host = getNet() + "/srv/mobapp/announcement/public/show/fake/announcementInfo.spr";
		JSONObject jo = new JSONObject();
	    try {
    		requestUsePathParas(context, host, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
    public void getBalance(Context context, HttpHandler handler) {
		String host = getNet() + "/srv/mobapp/doctor/" 
				+ UserManager.getInstance().getSaveID() +"/purse/balance.spr";
		JSONObject jo = new JSONObject();
	    try {
    		requestUsePathParas(context, host, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
    public void getBalanceDetails(Context context, String incmntInfo, HttpHandler handler) {
		String host = getNet() + "/srv/mobapp/doctor/" 
				+ UserManager.getInstance().getSaveID() +"/purse/inout/list.spr";
		JSONObject jo = new JSONObject();
	    try {
	    	if (!StringUtils.isEmpty(incmntInfo))jo.put("incmntInfo", incmntInfo);
    		requestUsePathParas(context, host, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
    /** 旧版账单：某月的咨询收入，分页 */
    public void requestBill(Context context, String doctorId, String token, String month, int pageNo, int pageSize,
    		HttpHandler handler) {
		String host = getNet() + "/srv/mobapp/doctor/" + doctorId + "/purse/bill/list.spr";
		JSONObject jo = new JSONObject();
	    try {
	    	jo.put("token", token);
	    	jo.put("month", month);
	    	jo.put("pageNo", pageNo);
	    	jo.put("pageSize", pageSize);
    		requestUsePathParas(context, host, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    public void getGroupBalance(Context context, HttpHandler handler) {
		String host = getNet() + "/srv/mobapp/group/purse/" 
				+ UserManager.getInstance().getSaveID() +"/balance.spr";
		JSONObject jo = new JSONObject();
	    try {
    		requestUsePathParas(context, host, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
    public void getGroupDetails(Context context, 
			String groupId, String incmntInfo, HttpHandler handler) {
		String host = getNet() + "/srv/mobapp/group/" + groupId +"/inout/list.spr";
		JSONObject jo = new JSONObject();
	    try {
	    	if (!StringUtils.isEmpty(incmntInfo))jo.put("incmntInfo", incmntInfo);
    		requestUsePathParas(context, host, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
    public void getCanDrawCash(Context context, 
			HttpHandler handler) {
		String host = getNet() + "/srv/mobapp/doctor/" 
				+ UserManager.getInstance().getSaveID() +"/purse/cash/list.spr";
		JSONObject jo = new JSONObject();
	    try {
    		requestUsePathParas(context, host, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
    public void getDrawCashCode(Context context, 
			HttpHandler handler) {
		String host = getNet() + "/srv/mobapp/doctor/" 
				+ UserManager.getInstance().getSaveID() +"/purse/draw/cash/msgCode.spr";
		JSONObject jo = new JSONObject();
	    try {
    		requestUsePathParas(context, host, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
    public void getDrawCash(Context context, String alipayName, 
			String alipayAccount, String code, JSONArray jsonArray,
			HttpHandler handler) {
		String host = "/srv/mobapp/doctor/" 
				+ UserManager.getInstance().getSaveID() +"/purse/draw/cash.spr";
		JSONObject jo = new JSONObject();
	    try {
			jo.put("alipayName", alipayName);
			jo.put("alipayAccount", alipayAccount);
			jo.put("code", code);
    		jo.put("list", jsonArray);
			request(context, host, null, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * 获取历史聊天记录
     * @param context
     * @param jo
     * @param handler
     */
    public void reqHistoryMessage(Context context , JSONObject jo,  HttpHandler handler){
        String host = getNet() + "/srv/mobapp/chat/record/getApp/chat/record.spr";
        try {
            requestUsePathParas(context,host  ,jo,handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 获取七牛token
     * @param context
     * @param handler
     */
    public void reqRecordQiuToken(Context context,  HttpHandler handler){
        String host = getNet() + "/srv/cdn/qiniu/get/token.spr";
        JSONObject jo = new JSONObject();
        try {
            requestUsePathParas(context,host  ,jo,handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 医生获取指定订单或者获取最近某类型的订单状态
     * @param orderType
     * @param chattervoip
     * @param orderId 为空时不传
     * @param handler
     */
    public void reqOrderState(Context context , int orderType , String chattervoip , String orderId ,HttpHandler handler){
        String host = getNet() + "/srv/mobapp/adviceOrder/doctor/order/state/get.spr";
        JSONObject jo = new JSONObject();
        try {
            jo.put("orderType",orderType);
            jo.put("doctorId", UserManager.getInstance().getSaveID());
            jo.put("chattervoip", chattervoip);
            if (!StringUtils.isEmpty(orderId))jo.put("orderId",orderId);

            requestUsePathParas(context,host,jo,handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 医生创建提问订单
     * @param orderType
     * @param chattervoip
     * @param handler
     */
    public void reqOrderCreate(Context context , int orderType  , String chattervoip , HttpHandler handler){
        String host  = getNet() + "/srv/mobapp/adviceOrder/doctor/order/create.spr";
        JSONObject jo = new JSONObject();
        try {
            jo.put("orderType",orderType);
            jo.put("doctorId", UserManager.getInstance().getSaveID());
            jo.put("chattervoip", chattervoip);
            requestUsePathParas(context,host,jo,handler);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 医生获取指定提问订单-统计轮数
     * @param orderType
     * @param chattervoip
     * @param orderId
     * @param handler
     */
    public void reqCountRounds(Context context , int orderType , String chattervoip , String orderId ,HttpHandler handler){
        String host = getNet() + "/srv/mobapp/adviceOrder/doctor/order/countNum.spr";
        JSONObject jo = new JSONObject();
        try {
            jo.put("orderType",orderType);
            jo.put("doctorId", UserManager.getInstance().getSaveID());
            jo.put("chattervoip", chattervoip);
            jo.put("orderId", orderId);
            requestUsePathParas(context,host,jo,handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 医生端关闭指定订单
     * @param orderId 订单ID
     * @param handler
     */
    public void reqCloseOrder(Context context , String orderId , HttpHandler handler){
        String host = getNet() + "/srv/mobapp/adviceOrder/doctor/" + orderId +"/close.spr";
        JSONObject jo = new JSONObject();
        try {
            jo.put("doctorId", UserManager.getInstance().getSaveID());
            requestUsePathParas(context,host,jo,handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求更新
     */
    public void reqCheckUpgrade(Context context, HttpHandler handler) {
        String host = getNet() + "/srv/mobapp/versionInfo/public/detail.spr";
        JSONObject jo = new JSONObject();
        
        try {
            jo.put("versionCode", UpgradeUtils.getAppVersionCode(context));
            jo.put("drivateType", "android" );
            jo.put("versionType", 2);
            requestUsePathParas(context,host,jo,handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	public void getStartImage(Context context, String time, String device, int versionCode, int clienttype, HttpHandler handler) {
	    JSONObject jo = new JSONObject();
	    try {
			jo.put("time", time);
			jo.put("device", "android");
			jo.put("versionCode", versionCode);
			jo.put("clienttype", "2");
    		requestUsePathParas(context, START_IMAGE, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }

    public void getMedicalTool(Context context, String time, String device, HttpHandler handler) {
	    JSONObject jo = new JSONObject();
	    try {
			jo.put("time", time);
			jo.put("device", "android");
    		requestUsePathParas(context, MEDICAL_TOOL, jo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
	/**
	 * 参数拼接在url上请求
	 * 
	 * @param context
	 * @param url
	 * @param jo
	 * @param handler
	 */
	private void requestUsePathParas(Context context, String url,
			JSONObject jo, HttpHandler handler) throws UnsupportedEncodingException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Iterator<String> it = jo.keys();
		while (it.hasNext()) {
			String key = String.valueOf(it.next());
			String value = jo.optString(key);
			map.put(key, value);
		}
		HttpHandler[] arr = { handler };
		request(context, url, null, map, null,
				new DefaultHandle(context, arr));		
	}
	
	private void request(Context context, String host, String fun, JSONObject body, JsonHttpResponseHandler handler) throws UnsupportedEncodingException {
	    request(context, host, fun, null, body, handler);
	}

	private void request(Context context, String host, String fun, final HashMap<String, Object> urlParas, 
			JSONObject body, JsonHttpResponseHandler handler) throws UnsupportedEncodingException {
	    
	    client.setUserAgent("Tumour-Doctor/"+StatUtils.getClientVerName()+"(Android;"+StatUtils.getOSVer()+";"+StatUtils.getOSModel()+")");
        if (handler != null) {
            handleList.add(handler);
        }
        
        initRequestParams();
        JSONObject jo = new JSONObject();
        try {

           
            if (body != null) {
            	
                if (UserManager.getInstance().isLogined() && !StringUtils.isEmpty(fun)) {
                    body.put("userId", UserManager.getInstance().getSaveID());
                }
            
                
            	jo.put("body", body);
            }
            String token = UserManager.getInstance().getToken();
            if (!StringUtils.isEmpty(token)) {
                jo.put("token", token);
            }
            
            Iterator it = paramMap.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                String value = paramMap.get(key);
                jo.put(key, value);
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        String url;
        if (StringUtils.isEmpty(fun)) {
        	url = host + "?1=1";
        } else {
        	url = host + "?method=" + fun;
        }
    	if (urlParas != null) {
			for (Map.Entry<String, Object> entity : urlParas.entrySet()) {
				String k = entity.getKey();
				Object v = entity.getValue();
				url += "&"+k+"="+UrlUtil.toUrlParaValue(v);
			}
    	}
    	LogUtil.d(TAG, "request : " + url);
    	String s= jo.toString();
        try {
        	
        	StringEntity se = new StringEntity(Des3.encode(s));
        	client.post(context, url, null, se,
        			"application/json;charset=utf-8", handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void request(Context context, String host, String fun, JSONObject jo, HttpHandler[] arr)  throws UnsupportedEncodingException {
    	
    	//无方法名时拼接服务根地址，否则拼接mobapp地址
        if (StringUtils.isEmpty(fun)) {
            request(context, getNet() + "/" + host, fun, jo, new DefaultHandle(context, arr));
        } else {
            request(context, HOST + "/" + host, fun, jo, new DefaultHandle(context, arr));
        }
    }

    public void request(Context context, String host, String fun, JSONObject jo, HttpHandler handler) {
		HttpHandler[] arr = { handler };
		try {
			request(context, host, fun, jo, arr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
    
    public class DefaultHandle extends JsonHttpResponseHandler {
    	
        private Context context;
        private HttpHandler[] handlerArr;
        
        public DefaultHandle(Context context, HttpHandler[] handlerArr) {
        	
            this.context = context;
            this.handlerArr = handlerArr;
            
            for (HttpHandler h : handlerArr) {
                if (h != null) {
                    h.setHandlerReference(this);
                }
            }
            
        }
        
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        	// the server's session, which the web pages get back as the JSESSIONID cookie
        	for (Header header : headers) {
        		if ("Set-Cookie".equalsIgnoreCase(header.getName()) && header.getValue().startsWith("JSESSIONID=")) {
        			sessionid = header.getValue().substring("JSESSIONID=".length()).split(";")[0];
        		}
        	}
        	String desResponse;
        	//响应体为3DES加密，先解密再解析
        		try {
        	        String s =  responseBody == null ? null :
        					new String(responseBody, getCharset());
					desResponse = Des3.decode(s);
					onSuccess(statusCode, headers, desResponse);
					LogUtil.d(TAG, getRequestURI()+" - get response:  " + desResponse);
					Log.d("sucess",desResponse);
				}catch (UnsupportedEncodingException e) {
					onFailure(0, headers, (String)null, e);
				} catch (Exception e) {
				}
					
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(response);
           
            String code = response.optString("result");
            String message = response.optString("message");
            
            if ("001".equals(code) || "000".equals(code) 
            		|| "4008".equals(code) || "1021".equals(code)) {
                for (HttpHandler handler : handlerArr) {
                    if (handler != null) {
                        handler.onEnd(code, message, response.optJSONObject("body"));
                        handler.onFinish();
                    }
                }
            }else if ("100".equals(code)) { 
            	//100时重新登录
            	if (TumourLauncher.mLauncherUI != null) {
					UserManager.getInstance().againLogin(TumourLauncher.mLauncherUI);
				}
            	LogUtil.i(TAG, "====100====100");
            	for (HttpHandler handler : handlerArr) {
                    if (handler != null) {
                        handler.onFinish();
                    }
                }
			}
            else {
            	
                for (HttpHandler handler : handlerArr) {
                    if (handler != null) {
                        handler.onFailure(code, message);
                        handler.onFinish();
                    }
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, e, errorResponse);
            for (HttpHandler handler : handlerArr) {
                if (handler != null) {
                    handler.onError();
                    handler.onFinish();
                }
            }
        }
        @Override
        public void onSuccess(int statusCode, Header[] headers,
        		String responseBody) {
        	super.onSuccess(statusCode, headers, responseBody);
        	
        }
        @Override
        public void onFailure(int statusCode, Header[] headers,
        		String responseBody, Throwable e) {
        	super.onFailure(statusCode, headers, responseBody, e);
        	for (HttpHandler handler : handlerArr) {
                if (handler != null) {
                    handler.onError();
                    handler.onFinish();
                }
            }
        }
        

        @Override
        public void onFinish() {
            super.onFinish();
            if (getInstance().handleList.contains(this)) {
            	APIService.getInstance().handleList.remove(this);            	
            }
        }
        
        @Override
        protected Object parseResponse(String responseBody) throws JSONException {
        	String response=responseBody;
        	return super.parseResponse(response);
        }
    }
	
}
