/*
 * Turns JSON strings carried in chat messages into app beans, and turns a server chat-history
 * response into SDK ECMessage objects. Each bean parser returns null for empty input and reads
 * fields with opt* calls, so a missing key becomes "" or 0. Each parser catches JSONException and
 * prints it, so a malformed string yields null or a bean with default fields, depending on whether
 * the bean was created before parsing. parseHistoryMsg builds text, voice and image messages from
 * each history record. It uses localFileName to reduce file names to a single segment before
 * joining them to local storage directories, and it compares each sender with the current account
 * from UserManager to choose the direction.
 */
package com.welnetro.doctor.ui.chatting.jsonparsing;

import com.welnetro.doctor.common.modify.TextBean;
import com.welnetro.doctor.common.modify.XiaoYiMessageBeanModify;
import com.welnetro.doctor.common.utils.DemoUtils;
import com.welnetro.doctor.common.utils.FileAccessor;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.ui.chatting.bean.UserDataMsg;
import com.welnetro.doctor.ui.chatting.form.bean.FeedbackDiscomfortBean;
import com.welnetro.doctor.ui.chatting.form.bean.FeedbackPainBean;
import com.welnetro.doctor.ui.chatting.form.bean.XiaoYiMessageBean;
import com.welnetro.doctor.ui.toolkit.hospitalarrange.bean.HospitalArrangeBean;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleInfo;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.DefaultArticleInfo;
import com.welnetro.doctor.ui.toolkit.questionnaire.bean.QuestionnaireInfo;
import com.welnetro.doctor.ui.user.UserManager;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName: JSONParsing <br/>
 * Description: 解析JSON<br/>
 */
public class JSONParsing {
	
	/**
	 * Reads type, typeDetails, title, messageTime, image and summary into a new bean. The bean is
	 * created only after parsing succeeds, so malformed input returns null rather than an empty
	 * bean.
	 */
	public static XiaoYiMessageBean parsingJson(String JsonString){
		
		XiaoYiMessageBean xiaoYiMessageBean = null;
		try {
			if(StringUtils.isEmpty(JsonString))
				return null;
			JSONObject jsonObject = null;
			// Input with no '{' is treated as bare key/value text, e.g. "type":"2" becomes
			// {"type":"2"}; any input that contains '{' anywhere is parsed unchanged.
			if (!JsonString.contains("{")) {		
				jsonObject = new JSONObject("{"+JsonString+"}");
			}else {
				jsonObject = new JSONObject(JsonString);
			}
			String type = jsonObject.optString("type");
			String typeDetails =jsonObject.optString("typeDetails");
			String title = jsonObject.optString("title");
			String messageTime =jsonObject.optString("messageTime");
			String image = jsonObject.optString("image");
			String summary = jsonObject.optString("summary");
			
			xiaoYiMessageBean = new XiaoYiMessageBean();
			xiaoYiMessageBean.setType(type);
			xiaoYiMessageBean.setTypeDetails(typeDetails);
			xiaoYiMessageBean.setImage(image);
			xiaoYiMessageBean.setMessageTime(messageTime);
			xiaoYiMessageBean.setSummary(summary);
			xiaoYiMessageBean.setTitle(title);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return xiaoYiMessageBean;
	}
	
	/**
	 * Same flow as parsingJson, with msgId also read and a XiaoYiMessageBeanModify built. Empty or
	 * malformed input gives null.
	 */
	public static XiaoYiMessageBeanModify parsingJson2(String JsonString){
		
		XiaoYiMessageBeanModify xiaoYiMessageBean = null;
		try {
			if(StringUtils.isEmpty(JsonString))
				return null;
			JSONObject jsonObject = null;
			if (!JsonString.contains("{")) {		
				jsonObject = new JSONObject("{"+JsonString+"}");
			}else {
				jsonObject = new JSONObject(JsonString);
			}
			String type = jsonObject.optString("type");
			String typeDetails =jsonObject.optString("typeDetails");
			String title = jsonObject.optString("title");
			String messageTime =jsonObject.optString("messageTime");
			String image = jsonObject.optString("image");
			String summary = jsonObject.optString("summary");
			String msgId = jsonObject.optString("msgId");
			
			xiaoYiMessageBean = new XiaoYiMessageBeanModify();
			xiaoYiMessageBean.setType(type);
			xiaoYiMessageBean.setTypeDetails(typeDetails);
			xiaoYiMessageBean.setImage(image);
			xiaoYiMessageBean.setMessageTime(messageTime);
			xiaoYiMessageBean.setSummary(summary);
			xiaoYiMessageBean.setTitle(title);
			xiaoYiMessageBean.setMsgId(msgId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return xiaoYiMessageBean;
	}
	
	/**
	 * Builds a TextBean from msgId and content after the same brace-wrapping step. Null is
	 * returned on empty or malformed input.
	 */
	public static TextBean parsingJsontext(String JsonString){
		
		TextBean textBean = null;
		try {
			if(StringUtils.isEmpty(JsonString))
				return null;
			JSONObject jsonObject = null;
			if (!JsonString.contains("{")) {		
				jsonObject = new JSONObject("{"+JsonString+"}");
			}else {
				jsonObject = new JSONObject(JsonString);
			}
			String msgId = jsonObject.optString("msgId");
			String content =jsonObject.optString("content");
			
			textBean = new TextBean();
			textBean.setMsgId(msgId);
			textBean.setContent(content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return textBean;
	}
	
	/**
	 * Unlike parsingJson, the input is wrapped only when it has neither '{' nor '}'.
	 */
	public static ArticleInfo jsonToArticleInfo(String JsonString) {
		ArticleInfo info = null;
		try {
			if (StringUtils.isEmpty(JsonString))
				return null;
			
			if (!JsonString.contains("{") && !JsonString.contains("}")) {
				JsonString = "{" + JsonString + "}";
			}
			
			// The bean exists before parsing, so a JSONException returns an empty
			// DefaultArticleInfo instead of null.
			info = new DefaultArticleInfo();
			JSONObject jsonObject = new JSONObject(JsonString);
			// typeNum is read as an int and stored as text, e.g. 3 becomes "3", and a missing key
			// becomes "0".
			int type = jsonObject.optInt("typeNum");
			String articleId = jsonObject.optString("articleId");
			String title = jsonObject.optString("title");
			String summary = jsonObject.optString("summary");
			
			info.setArticleId(articleId);
			info.setTitle(title);
			info.setSummary(summary);
			info.setType(String.valueOf(type));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return info;
	}
	
	/**
	 * No brace wrapping here, so the input must already be a full JSON object. Because the bean is
	 * created first, malformed input returns an empty bean.
	 */
	public static HospitalArrangeBean jsonToHospitalArrange(String JsonString) {
		if (StringUtils.isEmpty(JsonString)) {
			return null;
		}
		
		HospitalArrangeBean bean = new HospitalArrangeBean();
		try {
			JSONObject jsonObject = new JSONObject(JsonString);
			String id = jsonObject.optString("remindId");
			String content = jsonObject.optString("content");
			String date = jsonObject.optString("remindDate");
			
			bean.setRemindId(id);
			bean.setDate(date);
			bean.setContent(content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}
	
	/**
	 * Reads the nested "pain" object. getJSONObject throws when "pain" is missing or not an
	 * object; the catch then returns the bean with null strings and formNum 0, not null.
	 */
	public static FeedbackPainBean jsonToFeedbacPainBean(String messageString) {
		if (StringUtils.isEmpty(messageString)) {
			return null;
		}
		FeedbackPainBean feedbackPainBean = new FeedbackPainBean();
		try {
			JSONObject jsonObject = new JSONObject(messageString);
			JSONObject jsonObjectForm = jsonObject.getJSONObject("pain");
			if (jsonObjectForm == null) {
				return null;
			}else {
				String dj = jsonObjectForm.optString("dj");
				String bw = jsonObjectForm.optString("bw");
				String mq = jsonObjectForm.optString("mq");
				String jl = jsonObjectForm.optString("jl");
				String cs = jsonObjectForm.optString("cs");
				int formnum = jsonObjectForm.optInt("fn");
				feedbackPainBean.setPainLevel(dj);
				feedbackPainBean.setPainArea(bw);
				feedbackPainBean.setMedicationName(mq);
				feedbackPainBean.setMedicationDosage(jl);
				feedbackPainBean.setMedicationGoid(cs);
				feedbackPainBean.setFormNum(formnum);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return feedbackPainBean;
	}
	
	/**
	 * Reads the nested "form" object. optJSONObject yields null when "form" is missing, so that
	 * case returns null, while a malformed top-level string returns an empty bean.
	 */
	public static FeedbackDiscomfortBean jsonToFeedbackDiscomfortBean(String userData) {
		if (StringUtils.isEmpty(userData)) {
			return null;
		}
		FeedbackDiscomfortBean feedbackDiscomfortBean = new FeedbackDiscomfortBean();
		try {
			JSONObject jsonObject = new JSONObject(userData);
			JSONObject jsonObjectForm = jsonObject.optJSONObject("form");
			if (jsonObjectForm == null) {
				return null;
			}else {
				String cx = jsonObjectForm.optString("cx");
				String zz = jsonObjectForm.optString("zz");
				String tl = jsonObjectForm.optString("tl");
				String ot = jsonObjectForm.optString("ot");
				String fx = jsonObjectForm.optString("fx");
				String fr = jsonObjectForm.optString("fr");
				int formnum = jsonObjectForm.optInt("fn");
				// Key mapping: fr to fever, cx to bleeding, fx to diarrhea, zz to other symptoms,
				// tl to physical condition, ot to vomiting.
				feedbackDiscomfortBean.setFever(fr);
				feedbackDiscomfortBean.setBleeding(cx);
				feedbackDiscomfortBean.setDiarrheaNumber(fx);
				feedbackDiscomfortBean.setOtherSymptoms(zz);
				feedbackDiscomfortBean.setPhysicalCondition(tl);
				feedbackDiscomfortBean.setVomitingNumber(ot);
				feedbackDiscomfortBean.setFormNum(formnum);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return feedbackDiscomfortBean;
	}
	
	/**
	 * Maps the single-letter keys "a" through "m" onto UserDataMsg fields. Key "b" goes to
	 * setUserVoip and key "i" to setVoip, and keys "j" and "l" land in patientId and groupIdSer.
	 */
	public static UserDataMsg jsonToUserDataMsg(String userData) {
		UserDataMsg userDataMsg = null;
		if (StringUtils.isEmpty(userData)) {
			return userDataMsg;
		}
		
		// Wraps only when the text neither starts with '{' nor ends with '}'; for example
		// "a":"1","c":"x" becomes {"a":"1","c":"x"}.
		if (!userData.startsWith("{") && !userData.endsWith("}")) {
			userData = "{" + userData + "}";
		}
		
		userDataMsg = new UserDataMsg();
		try {
			JSONObject jsonObject = new JSONObject(userData);
			String userType = jsonObject.optString("a");
			String userVoipAccount = jsonObject.optString("b");
			String userName = jsonObject.optString("c");
			String userPhone = jsonObject.optString("d");
			String userHeadImage = jsonObject.optString("e");
			String formNum = jsonObject.optString("f");
			String orderUnlockNum = jsonObject.optString("g");
			String status = jsonObject.optString("h");
			String voip = jsonObject.optString("i");
			String patientId = jsonObject.optString("j");
			String groupName = jsonObject.optString("k");
			String groupIdSer = jsonObject.optString("l");
			String groupsChatId = jsonObject.optString("m");
			userDataMsg.setFormNum(formNum);
			userDataMsg.setUserHeadImage(userHeadImage);
			userDataMsg.setUserName(userName);
			userDataMsg.setUserPhone(userPhone);
			userDataMsg.setUserType(userType);
			userDataMsg.setUserVoip(userVoipAccount);
			userDataMsg.setGroupName(groupName);
			userDataMsg.setGroupsChatId(groupsChatId);
			userDataMsg.setGroupIdSer(groupIdSer);
			
			// The unlock order id and status are copied only when "g" is non-empty. Otherwise both
			// keep whatever UserDataMsg holds by default, and "h" is ignored.
			if (!StringUtils.isEmpty(orderUnlockNum)) {
				userDataMsg.setUnlockOrderId(orderUnlockNum);
				userDataMsg.setStatus(status);
			}
			
			userDataMsg.setVoip(voip);
			userDataMsg.setPatientId(patientId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userDataMsg;
	}
	
	/**
	 * Reads the nested "examine" object. Null is returned when the input is empty, "examine" is
	 * missing, "fn" is empty or parsing fails; otherwise the result holds surveyId from "fn",
	 * replyId from "replyId" and surveyStatus from "fi".
	 */
	public static QuestionnaireInfo jsonToQuesBean(String content) {
		if(StringUtils.isEmpty(content)){
			return null;
		}

		if (!content.startsWith("{") && !content.endsWith("}")) {
			content = "{" + content + "}";
		}
		
		QuestionnaireInfo info = null;
		try {
			JSONObject jsonObject = new JSONObject(content);
			
			JSONObject jsonObjectForm = jsonObject.optJSONObject("examine");
			if (jsonObjectForm == null) {
				return null;
			}

			// optString also returns numbers as text, so "fn":12 gives surveyId "12".
			String surveyId = jsonObjectForm.optString("fn");
			String replyId = jsonObjectForm.optString("replyId");
			String surveyStatus = jsonObjectForm.optString("fi");
			
			if(!StringUtils.isEmpty(surveyId)){
				info = new QuestionnaireInfo();
				info.setSurveyId(surveyId);
				info.setReplyId(replyId);
				info.setSurveyStatus(surveyStatus);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}
	

	/**
	 * Keeps only the last path segment via File.getName and turns null, "." and ".." into "". For
	 * example "a/b/c.amr" becomes "c.amr", so a single name segment is what gets joined to the
	 * storage directory.
	 */
	private static String localFileName(String fileName) {
		if (fileName == null) {
			return "";
		}
		String name = new File(fileName).getName();
		if (".".equals(name) || "..".equals(name)) {
			return "";
		}
		return name;
	}

	/**
	 * Returns null when resultJo is null or has no "chatRecordInfo" array; otherwise it returns a
	 * list in array order, empty if no record has a handled type.
	 */
	public static List<ECMessage> parseHistoryMsg(JSONObject resultJo, String mRecipients) {
		
		if (resultJo == null) {
			return null;
		}
		
		JSONArray jsonArray = resultJo.optJSONArray("chatRecordInfo");
		if (jsonArray == null) {
			return null;
		}
		
		ECMessage message = null;
	
		String mySelfVoipAccount = UserManager.getInstance().getVoipAccount();
		List<ECMessage> msgList = new ArrayList<ECMessage>();
		JSONObject item = null;
		for (int index = 0; index < jsonArray.length(); index++) {
			item = jsonArray.optJSONObject(index);
			
			// A record without msgType is treated as text (1). Types 2 and 4 are voice and image,
			// and any other type produces no message.
			int msgType = item.optInt("msgType", 1);
			String msgFileUrl = item.optString("msgFileUrl");
			String msgFileName = item.optString("msgFileName");
			long msgFileSize = item.optLong("msgFileSize");
			String msgContext = item.optString("msgContent");
			
			// Reset on every pass so a record with an unhandled type does not re-add the previous
			// record's message.
			message = null;
			switch (msgType) {
			case 1:
				//文字
				message = ECMessage.createECMessage(ECMessage.Type.TXT);
		        ECTextMessageBody messageBody = new ECTextMessageBody(msgContext);
		        message.setBody(messageBody);
				break;
				
			case 2://语音
				message = ECMessage.createECMessage(ECMessage.Type.VOICE);
				ECVoiceMessageBody voiceBody = new ECVoiceMessageBody(msgFileName, msgFileUrl, msgFileSize);
		        voiceBody.setFileExt(DemoUtils.getExtensionName(msgFileName));
		        File voicePath = FileAccessor.getVoicePathName();
		        // The local target is the voice directory plus the reduced file name. Downloaded
		        // is set to false, so the audio is still marked as not fetched.
		        String mVoiceAbsoluteUrl = new File(voicePath, localFileName(msgFileName)).getAbsolutePath();
		        voiceBody.setLocalUrl(mVoiceAbsoluteUrl);
		        voiceBody.setDownloaded(false);
		        message.setBody(voiceBody);
				
				break;
				
			case 4://图片
				message = ECMessage.createECMessage(ECMessage.Type.IMAGE);
				ECImageMessageBody imageBody = new ECImageMessageBody();
				imageBody.setFileName(msgFileName);
		        String imagePath = FileAccessor.getImagePathName();
		        String mImageAbsoluteUrl = new File(imagePath, localFileName(msgFileName)).getAbsolutePath();
		        imageBody.setLocalUrl(mImageAbsoluteUrl);
		        imageBody.setFileExt(DemoUtils.getExtensionName(msgFileName));
		        imageBody.setLength(msgFileSize);
		        imageBody.setRemoteUrl(msgFileUrl);
		        // Thumbnail address is the file address with "_thum" appended, e.g. ".../p.jpg"
		        // gives ".../p.jpg_thum".
		        imageBody.setThumbnailFileUrl(msgFileUrl + "_thum");
		        imageBody.setDownloaded(false);
		        message.setBody(imageBody);
				break;

			default:
				break;
			}
			
			if (message != null) {
				 // Common fields apply only to a created message. msgDomain becomes the user data
				 // string, and dateCreated is read as a long with 0 when absent.
				 message.setUserData(item.optString("msgDomain"));
				
			     message.setMsgId(item.optString("msgId"));
			     long time = item.optLong("dateCreated");
			     message.setMsgTime(time);
			     message.setNickName(item.optString("receiverName"));
			     
			     String sender = item.optString("msgSender");
			     message.setFrom(sender);
			     int identity = item.optInt("identity");
			     // messages sent by the current account are shown as outgoing
			     if (StringUtils.isEquals(mySelfVoipAccount, sender)) {
			    	 // Both branches mark the message SUCCESS; only the direction differs.
			    	 message.setMsgStatus(ECMessage.MessageStatus.SUCCESS);
			    	 message.setDirection(ECMessage.Direction.SEND);
				} else {
					message.setMsgStatus(ECMessage.MessageStatus.SUCCESS);
					message.setDirection(ECMessage.Direction.RECEIVE);
				}
			     
			     // Every message gets the caller's recipients value as its session id, whoever
			     // sent it.
			     message.setSessionId(mRecipients);
			     msgList.add(message);
			}
		}
		
		
		return msgList;
	}
}
