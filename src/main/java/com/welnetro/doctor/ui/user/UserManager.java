/*
 * Keeps the signed-in doctor's profile in a private SharedPreferences file named "user" and in one
 * reused User object that the login and profile requests fill, save and broadcast. Each request
 * goes through APIService, and its HttpHandler callback copies fields from the JSON reply into the
 * shared User (usually after resetUser clears it), writes them with saveUser, and then posts
 * either the User or a string event on the default EventBus so screens can react. State checks
 * such as hasAccount, isLogined and isVerified, and the single-field getters, read preferences
 * directly, so they see whatever the last commit wrote. Logout and a failed auto login keep only
 * the phone number. The last methods send the user back to LoginActivity.
 */
package com.welnetro.doctor.ui.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.welnetro.doctor.ECApplication;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.LogUtil;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.core.SDKCoreHelper;
import com.welnetro.doctor.storage.ContactsPatientsSqlManager;
import com.welnetro.doctor.ui.BaseFragmentActivity;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.login.LoginActivity;
import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 类描述：用户管理类，登录，登出，保存用户信息，设置用户信息
 */
public class UserManager {

	private static final String TAG = "UserManager";

	/**
	 * Created lazily on first use; getInstance is synchronized, so two threads calling it at once
	 * cannot each build a separate manager.
	 */
	private static UserManager ourInstance = null;

	/**
	 * Guard for loginByPhoneAndKey: while it is true, further calls return at once. It is cleared
	 * in the request's onFinish, or right away when no id or token is stored.
	 */
	private boolean isAutoLogin =false;

	public static synchronized UserManager getInstance() {

		if (ourInstance == null) {
			ourInstance = new UserManager();
		}

		return ourInstance;
	}

	/**
	 * Every persisted profile field lives here, and all getters read it directly rather than the
	 * User object.
	 */
	private SharedPreferences sp;

	/**
	 * One User instance is created here and reused for the life of the manager, so getUser and
	 * every EventBus post hand out this same object.
	 */
	private UserManager() {
		user = new User();
		sp = ECApplication.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE);
	}
	/*判断本地是否保存了用户token*/
	public boolean hasAccount(){
		// A missing key returns the "" default, which TextUtils.isEmpty treats as no account.
		return !TextUtils.isEmpty(getSavedKey());
	}

	/*判断是否已经登录*/
	public boolean isLogined(){
		// Needs both a saved token and a stateType of exactly "1". For example, token present with
		// stateType "0" gives false.
		return hasAccount() && !TextUtils.isEmpty(getStateType())&&getStateType().equals("1");
	}
	/*是否认证了*/
	public boolean isVerified(){
		// Only a stored start of 1 counts as verified; the default 0 or any other value does not.
		return isLogined() && getStart()==1;
	}
	//***********************存储的登陆信息*************************//
	private User user;

	/* 获取存储的所有信息*/
	public synchronized User getUser() {
		// Clears the shared User, then refills it from preferences. Fields that saveUser never
		// writes (hospital name, work time, skill, region, department phone, login type, flag)
		// come back null or 0. The same instance is returned each time, so a caller still holding
		// an earlier reference sees it change.
		resetUser();
		user.setId(getSaveID());
		user.setToken(getSavedKey());
		user.setPhone(getSavePhone());
		user.setStateType(getStateType());
		user.setStart(getStart());
		user.setSubAccountSid(getSubAccountSid());
		user.setSubToken(getSubToken());
		user.setVoipAccount(getVoipAccount());
		user.setVoipPwd(getVoipPwd());
		user.setPaperworkUrl(getPaperworkUrl());
		user.setAssistantCode(getAssistantCode());
		user.setHeadPortraitPicURL(getHeadImage());
		user.setRealName(getRealName());
		user.setPaperworkType(getPaperworkType());
		user.setTitlenName(getTitleName());
		user.setHttpUrl(getHttpUrl());
		user.setDepartmentName(getDepartmentName());
		user.setPrice(getPrice());
		user.setWeixinUrl(getWeixinUrl());
		return user;
	}
	/* 设置所有信息,存储用户信息到本地sp中*/
	public synchronized void saveUser(User user) {
		// All fields go into one editor and one synchronous commit, so they are on disk when this
		// returns. Per the SharedPreferences contract, a null string, as left by resetUser,
		// removes the key, and its getter then falls back to "". Hospital name, work time, skill,
		// region, department phone and login type are not written here.
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("user_id", user.getId());
		ed.putString("phone", user.getPhone());
		ed.putString("token", user.getToken());
		ed.putString("subAccountSid", user.getSubAccountSid());
		ed.putString("subToken", user.getSubToken());
		ed.putString("voipAccount", user.getVoipAccount());
		ed.putString("voipPwd", user.getVoipPwd());
		ed.putInt("start", user.getStart());
		ed.putString("paperworkUrl", user.getPaperworkUrl());
		ed.putString("assistantCode", user.getAssistantCode());
		ed.putString("headPortraitPicURL", user.getHeadPortraitPicURL());
		ed.putString("realName", user.getRealName());
		ed.putString("stateType", user.getStateType());
		ed.putString("paperworkType", user.getPaperworkType());
		ed.putString("titlenName", user.getTitlenName());
		ed.putString("httpUrl", user.getHttpUrl());
		ed.putString("departmentName", user.getDepartmentName());
		ed.putString("price", user.getPrice());
		ed.putString("weixinUrl", user.getWeixinUrl());
		ed.commit();
	}
	/*设置职称*/
	public void setTitlenName(String titlenName) {
		// Single-key setters like this one commit immediately and leave the in-memory User
		// unchanged until the next getUser.
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("titlenName", titlenName);
		ed.commit();
	}
	/*设置价格*/
	public void setPrice(String price) {
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("price", price);
		ed.commit();
	}
	//************************登录的各种接口********************//
	/**登录通过之手机号和验证码进行验证登陆
	 * @param phone
	 * @param code
	 */
	public void loginByPhoneAndCode(String phone, String code,String password,String updateTime) {
		// The reply arrives in the HttpHandler callbacks below; this method returns before any of
		// them run.
		APIService.getInstance().verifyCode(ECApplication.getInstance(),phone, code,password,updateTime, new HttpHandler() {

			@Override
			public void onEnd(String code, String message, JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				// Comparing from the "success" literal means a missing result field falls to the
				// error branch instead of throwing.
				if ("success".equals(resultJo.opt("result"))) {
					String token = resultJo.optString("token");
					String userId=resultJo.optString("doctorId");
					int start = resultJo.optInt("start");
					String paperworkUrl = resultJo.optString("paperworkUrl");
					String realName = resultJo.optString("doctorName");
					String stateType = resultJo.optString("stateType");
					String subAccountSid = resultJo.optString("subAccountSid");
					String subToken = resultJo.optString("subToken");
					String voipAccount = resultJo.optString("voipAccount");
					String voipPwd = resultJo.optString("voipPwd");
					String assistantCode = resultJo.optString("doctorNum");
					String headimg = resultJo.optString("headimg");
					String weixinUrl = resultJo.optString("doctorNumUrl");
					String title = resultJo.optString("title");
					String workUrlType = resultJo.optString("workUrlType");
					String price = resultJo.optString("needMoney");


					// Clearing first keeps fields from a previously signed-in account from leaking
					// into this one when the reply omits them.
					resetUser();//重置user
					user.setHeadPortraitPicURL(headimg);
					user.setAssistantCode(assistantCode);
					user.setSubAccountSid(subAccountSid);
					user.setSubToken(subToken);
					user.setVoipAccount(voipAccount);
					user.setVoipPwd(voipPwd);
					user.setRealName(realName);
					user.setId(userId);
					user.setPhone(phone);
					user.setToken(token);
					// The login type is set only in memory; saveUser does not persist it.
					user.setLogin_type("verify_code");
					user.setStart(start);
					user.setPaperworkUrl(paperworkUrl);
					user.setStateType(stateType);
					user.setPaperworkType(workUrlType);
					user.setWeixinUrl(weixinUrl);
					user.setTitlenName(title);
					user.setPrice(price);
					// Order matters: preferences are committed before the launcher flag and the
					// post, so subscribers that read preferences already see the new account.
					saveUser(user);
					newLogin();
					EventBus.getDefault().post(user);
				}else {
					// Known result codes get specific toasts; any other code shows the generic
					// message with the callback's code argument appended.
					if ("1012".equals(resultJo.opt("result"))) {
						ToastUtil.showMessage("您填写的验证码不正确");
					} else if ("1011".equals(resultJo.opt("result"))) {
						ToastUtil.showMessage("验证码过期");
					} else if ("1001".equals(resultJo.opt("result"))) {
						ToastUtil.showMessage("服务器错误");
					} else if ("1110".equals(resultJo.opt("result"))) {
						ToastUtil.showMessage("密码为空");
					} else {
						ToastUtil.showMessage("操作失败,请重试("+code+")");
					}

					// Every failure path posts this same string, so the login screen needs only
					// one error handler.
					EventBus.getDefault().post("verify_code_login_err");
				}
			}

			@Override
			public void onFailure(String error, String msg) {
				super.onFailure(error, msg);

				// Same mapping as onEnd but keyed on the error argument, and without the 1001
				// case.
				if ("1012".equals(error)) {
					ToastUtil.showMessage("您填写的验证码不正确");
				} else if ("1011".equals(error)) {
					ToastUtil.showMessage("验证码过期");
				} else if ("1110".equals(error)) {
					ToastUtil.showMessage("密码为空");
				} else {
					ToastUtil.showMessage("操作失败,请重试("+error+")");
				}

				EventBus.getDefault().post("verify_code_login_err");
			}

			@Override
			public void onError() {
				super.onError();
				ToastUtil.showMessage("操作失败,请重试");
				EventBus.getDefault().post("verify_code_login_err");
			}



		});
	}

	/**登录验证通过验证手机号码和密码的方式，存储用户信息
	 *
	 * @param phone
	 * @param pw
	 */
	public void loginByPhoneAndPassword(final String phone, final String pw) {
		// Same flow as the code login, but the server's answer decides between success, "fail",
		// 1001 and a generic error.
		APIService.getInstance().loginByPhoneAndPassword(ECApplication.getInstance(),phone, pw, new HttpHandler() {

			@Override
			public void onFailure(String error, String msg) {
				super.onFailure(error, msg);
				ToastUtil.showMessage("登录失败,请重试("+error+")");
				EventBus.getDefault().post("password_login_err");
			}

			@Override
			public void onError() {
				super.onError();
				ToastUtil.showMessage("登录失败,请重试");
				EventBus.getDefault().post("password_login_err");
			}

			@Override
			public void onEnd(String code, String message, JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				// Fields are parsed exactly as in loginByPhoneAndCode, and the phone comes from
				// the argument, not from the reply.
				if ("success".equals(resultJo.opt("result"))) {//成功
					String userId=resultJo.optString("doctorId");
					String token = resultJo.optString("token");//用户token
					int start = resultJo.optInt("start");//认证状态
					String paperworkUrl = resultJo.optString("paperworkUrl");
					String realName = resultJo.optString("doctorName");
					String stateType = resultJo.optString("stateType");
					String subAccountSid = resultJo.optString("subAccountSid");
					String subToken = resultJo.optString("subToken");
					String voipAccount = resultJo.optString("voipAccount");
					String voipPwd = resultJo.optString("voipPwd");
					String assistantCode = resultJo.optString("doctorNum");
					String headimg = resultJo.optString("headimg");
					String weixinUrl = resultJo.optString("doctorNumUrl");
					String title = resultJo.optString("title");
					String workUrlType = resultJo.optString("workUrlType");
					String price = resultJo.optString("needMoney");

					resetUser();
					user.setRealName(realName);
					user.setId(userId);
					user.setPhone(phone);
					user.setToken(token);
					user.setLogin_type("password");
					user.setStart(start);
					user.setPaperworkUrl(paperworkUrl);
					user.setStateType(stateType);
					user.setPaperworkType(workUrlType);
					user.setHeadPortraitPicURL(headimg);
					user.setAssistantCode(assistantCode);
					user.setSubAccountSid(subAccountSid);
					user.setSubToken(subToken);
					user.setVoipAccount(voipAccount);
					user.setVoipPwd(voipPwd);
					user.setWeixinUrl(weixinUrl);
					user.setTitlenName(title);
					user.setPrice(price);
					saveUser(user);
					newLogin();

					EventBus.getDefault().post(user);
				}else if ("fail".equals(resultJo.opt("result"))) {
					String resultCode=resultJo.optString("resultCode");
					if (resultCode.equals("1003")){
						ToastUtil.showMessage("用户不存在或者密码错误");
					}
					EventBus.getDefault().post("password_login_err");
				}else if ("1001".equals(resultJo.opt("result"))) {
					ToastUtil.showMessage("服务器错误");
					EventBus.getDefault().post("password_login_err");
				}else {
					ToastUtil.showMessage("登录失败,请重试("+code+")");
					EventBus.getDefault().post("password_login_err");
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	/**APP自动登录，存储用户信息
	 * 从UserManager（获取本地sp中保存的用户id以及token）APIservice调用(包含用户id和token)访问服务器
	 */
	public void loginByPhoneAndKey(){
		// Example: if a second call arrives while a request is running, it sees true and does
		// nothing, so at most one auto login is in flight.
		if(!isAutoLogin){
			isAutoLogin=true;
			String userID = getSaveID();
			String key = getSavedKey();
			LogUtil.i(TAG, "userID =" + userID);
			// Both the stored id and the stored token must be non-empty; otherwise no request is
			// sent and the guard is released at once.
			if(!StringUtils.isEmpty(userID)&&!StringUtils.isEmpty(key)){
				APIService.getInstance().loginByTelNoAndToken(ECApplication.getInstance(),userID, key, new HttpHandler(){
					@Override
					public void onEnd(String code, String message, JSONObject resultJo) {
						//存在user中的信息，由服务器返回
						//需要保存的信息，记录在本地sp中
						if ("success".equals(resultJo.opt("result"))) {//成功
							// The reply carries no token, so the saved key is kept and the stored
							// phone is reused. Unlike the other logins, this path does not set the
							// launcher flag.
							String userId=resultJo.optString("doctorId");
							int start = resultJo.optInt("start");//认证状态
							String paperworkUrl = resultJo.optString("paperworkUrl");
							String realName = resultJo.optString("doctorName");
							String stateType = resultJo.optString("stateType");
							String paperworkType = resultJo.optString("paperworkType");
							String subAccountSid = resultJo.optString("subAccountSid");
							String subToken = resultJo.optString("subToken");
							String voipAccount = resultJo.optString("voipAccount");
							String voipPwd = resultJo.optString("voipPwd");
							String assistantCode = resultJo.optString("doctorNum");
							String headimg = resultJo.optString("headimg");
							String weixinUrl = resultJo.optString("doctorNumUrl");
							String title = resultJo.optString("title");
							String workUrlType = resultJo.optString("workUrlType");
							String price = resultJo.optString("needMoney");
							resetUser();
							user.setRealName(realName);
							user.setId(userId);
							user.setPhone(getSavePhone());
							user.setToken(key);
							user.setLogin_type("token");
							user.setStart(start);
							user.setPaperworkUrl(paperworkUrl);
							user.setStateType(stateType);
							// This value is overwritten further down by workUrlType, so the
							// paperworkType field of the reply never reaches preferences.
							user.setPaperworkType(paperworkType);
							user.setHeadPortraitPicURL(headimg);
							user.setAssistantCode(assistantCode);
							user.setSubAccountSid(subAccountSid);
							user.setSubToken(subToken);
							user.setVoipAccount(voipAccount);
							user.setVoipPwd(voipPwd);
							user.setWeixinUrl(weixinUrl);
							user.setTitlenName(title);
							user.setPaperworkType(workUrlType);
							user.setPrice(price);
							saveUser(user);

							EventBus.getDefault().post("auto_login_success");
						}else{
							// Any non-success reply wipes all stored fields except the phone.
							// Since the token goes too, hasAccount is false afterwards.
							String phone = getSavePhone();//获取手机号
							resetUser();
							user.setPhone(phone);
							saveUser(user);//服务器返回失败，保存一个空的，为了确保手机号码存在
							EventBus.getDefault().post("auto_login_error");
						}
					}

					@Override
					public void onFailure(String error, String msg) {
						super.onFailure(error, msg);

						String phone = getSavePhone();
						resetUser();
						user.setPhone(phone);
						saveUser(user);
						EventBus.getDefault().post("auto_login_error");
					}

					@Override
					public void onError() {
						super.onError();

						String phone = getSavePhone();
						resetUser();
						user.setPhone(phone);
						saveUser(user);
						EventBus.getDefault().post("auto_login_error");
					}

					@Override
					public void onFinish() {
						// The guard is released here, not in each outcome callback, so a new auto
						// login can start once this request has finished.
						isAutoLogin = false;
						super.onFinish();
					}
				});
			}else{
				isAutoLogin=false;
			}
		}

	}

	/**登录验证通过验证手机号码，保存基本信息
	 * @param realName
	 * @param hospitalName
	 * @param departmentName
	 * @param titlenName
	 * @param city
	 * @param hospitalNameSpare
	 * @param departmentNameSpare
	 */
	public void loginBasicInformation(String realName, String hospitalName,
			String departmentName, String titlenName, String city,
			String hospitalNameSpare, String departmentNameSpare) {
		// Read from preferences; if no phone was ever saved, the request is sent with "".
		String telNo = getSavePhone();//获取手机号
		APIService.getInstance().loginBasicInfo(ECApplication.getInstance(), telNo, realName, hospitalName, departmentName,
				titlenName, city, hospitalNameSpare, departmentNameSpare, new HttpHandler() {
					@Override
					public void onFailure(String error, String msg) {
						super.onFailure(error, msg);
						ToastUtil.showMessage("基本信息提交失败");
						EventBus.getDefault().post("basic_info_login_err");
					}

					@Override
					public void onError() {
						super.onError();
						ToastUtil.showMessage("基本信息提交失败");
						EventBus.getDefault().post("basic_info_login_err");
					}

					@Override
					public void onEnd(String code, String message, JSONObject resultJo) {
						super.onEnd(code, message, resultJo);
						// A null reply is ignored; no toast is shown and no event is posted.
						if(resultJo!=null){
							if ("success".equals(resultJo.opt("result"))) {
								// getUser reloads the shared User from preferences and returns
								// that same object, so this assignment keeps the same instance,
								// now filled from preferences, before the edits below.
								UserManager.getInstance().user = getUser();//追加本地已有数据
								UserManager.getInstance().user.setStateType("1");//修改stateType
								UserManager.getInstance().user.setRealName(realName);
								// Hospital and department are joined as name^spare, e.g. "A" and
								// "12" become "A^12". saveUser skips the hospital name, so only
								// the department pair, name, title and stateType "1" are
								// persisted, and that stateType makes isLogined true.
								UserManager.getInstance().user.setHospitalName(hospitalName+"^"+hospitalNameSpare);
								UserManager.getInstance().user.setDepartmentName(departmentName+"^"+departmentNameSpare);
								UserManager.getInstance().user.setTitlenName(titlenName);
								UserManager.getInstance().saveUser(user);
								EventBus.getDefault().post("basic_info_login_success");
							}else{
								// Result codes 100, 1002 and 1001 get toasts; other codes only
								// post the error event.
								if ("100".equals(resultJo.opt("result"))) {
									ToastUtil.showMessage("请重新登录");
								} else if ("1002".equals(resultJo.opt("result"))) {
									ToastUtil.showMessage("客户端参数错误或不完整");
								} else if ("1001".equals(resultJo.opt("result"))) {
									ToastUtil.showMessage("服务器错误");

								}


								EventBus.getDefault().post("basic_info_login_err");
							}
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}
	/**主动完善信息，单独使用
	 * @param realName
	 * @param hospitalName
	 * @param departmentName
	 * @param titlenName
	 * @param city
	 * @param departmentPhone
	 * @param workTime
	 * @param goodAt
	 * @param hospitalNameSpare
	 * @param departmentNameSpare
	 * @param success
	 * @param err
	 */
	public void updateInformation(final String realName,final String hospitalName,final String departmentName,
								  final String titlenName,final String city,final String departmentPhone,final String workTime,final String goodAt,
								  final String hospitalNameSpare, final String departmentNameSpare, final String success, final String err
	) {
		// The caller supplies the success and err event strings, so each screen can listen for its
		// own result.
		String telNo = getSavePhone();//获取手机号

		APIService.getInstance().updateInfo(ECApplication.getInstance(), telNo, realName, hospitalName, departmentName,
				titlenName,  city,  departmentPhone,  workTime,  goodAt,
				hospitalNameSpare, departmentNameSpare, new HttpHandler() {
					@Override
					public void onFailure(String error, String msg) {
						super.onFailure(error, msg);
						EventBus.getDefault().post(err);
					}
					@Override
					public void onError() {
						super.onError();
						EventBus.getDefault().post(err);
					}
					@Override
					public void onEnd(String code, String message, JSONObject resultJo) {
						super.onEnd(code, message, resultJo);
						if(resultJo!=null) {
							// Either "success" or "000" counts as success.
							if ("success".equals(resultJo.optString("result")) || "000".equals(resultJo.optString("result"))) {
								// Only non-empty values overwrite the stored ones, so blank form
								// fields keep the previous data.
								if (!TextUtils.isEmpty(realName)) {
									UserManager.getInstance().setRealName(realName);
								}
								if (!TextUtils.isEmpty(departmentName)) {
									// Stored in the same name^spare form used by the other profile
									// paths.
									UserManager.getInstance().setDepartmentName(departmentName+"^"+departmentNameSpare);
								}
								if (!TextUtils.isEmpty(titlenName)) {
									UserManager.getInstance().setTitlenName(titlenName);
								}
								// The success event goes out before the local contact row is
								// written.
								EventBus.getDefault().post(success);
								//写入本地数据库
								ECContacts contact = new ECContacts(UserManager.getInstance().getVoipAccount());
								contact.setType(0);
								contact.setNickname(UserManager.getInstance().getRealName());
								contact.setHeadurl(UserManager.getInstance().getHeadImage());
								contact.setPhone(UserManager.getInstance().getSavePhone());
								ContactsPatientsSqlManager.updatecontactSelf(contact);
							} else {
								EventBus.getDefault().post(err);
							}

						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});

	}
	/*请求个人信息，
	 * 保存用户信息，存储用户sp
	 * 保存其他的信息，只保存服务器返回的
	 */
	public void getDoctorInfo() {
		// With no stored doctor id no request is sent and no event is posted.
		String doctorId = getSaveID();

		if (!TextUtils.isEmpty(doctorId)) {
			APIService.getInstance().getPersonalData(ECApplication.getInstance(), doctorId, new HttpHandler() {
				@Override
				public void onEnd(String code, String message, JSONObject resultJo) {
					super.onEnd(code, message, resultJo);
					String departmentTel;
					if(resultJo!=null){
						if ("success".equals(resultJo.opt("result"))) {
							//user需要存储到本地的数据,服务器不返回的数据，通过user对象返回但不写入本地
							String httpUrl = resultJo.optString("httpUrl");
							String headPortraitPicURL = resultJo.optString("headimg");
							String realName = resultJo.optString("doctorName");
							departmentTel = resultJo.optString("departmentTel");
							String regionEditText = resultJo.optString("city");
							String hospitalName = resultJo.optString("hospital");
							String departmentName = resultJo.optString("department");
							String titlenName = resultJo.optString("title");
							String workTime = resultJo.optString("workTime");
							String goodAtField = resultJo.optString("skill");
							String assistantCode = resultJo.optString("doctorNum");
							String paperworkUrl = resultJo.optString("paperworkUrl");
							String stateType = resultJo.optString("stateType");
							String paperworkType = resultJo.optString("workUrlType");
							String price = resultJo.optString("needMoney");
							String hospitalId = resultJo.optString("hospitalId");
							String departmentId = resultJo.optString("departmentId");
							String weixinUrl = resultJo.optString("doctorNumUrl");
							// Each name is joined with its server id, e.g. department "Cardiology"
							// and id "7" become "Cardiology^7".
							String departmentNameSpare = departmentName+"^"+departmentId;
							String hospitalNameSpare = hospitalName+"^"+hospitalId;
							int start = resultJo.optInt("start");
							// Starts from the stored profile and overlays the server values.
							// Department phone, region, hospital, work time and skill reach
							// subscribers only through the posted object, because saveUser does
							// not write them.
							user = getUser();

							user.setHttpUrl(httpUrl);
							user.setHeadPortraitPicURL(headPortraitPicURL);
							user.setRealName(realName);
							user.setDepartmentPhone(departmentTel);
							user.setRegionEditText(regionEditText);
							user.setHospitalName(hospitalNameSpare);
							user.setDepartmentName(departmentNameSpare);
							user.setTitlenName(titlenName);
							user.setWorkTime(workTime);
							user.setGoodAtField(goodAtField);
							user.setStateType(stateType);
							user.setStart(start);
							user.setPaperworkUrl(paperworkUrl);
							user.setPaperworkType(paperworkType);
							user.setAssistantCode(assistantCode);
							user.setPrice(price);
							user.setWeixinUrl(weixinUrl);

							// Flag 1 marks a successful load; 2 marks a failure; resetUser sets it
							// back to 0.
							user.setFlag(1);//发送通知结果
							saveUser(user);//保存用户信息
							EventBus.getDefault().post(user);//通知界面更新
						}else {
							// The failure paths post the shared User as it currently is, without
							// reloading or resetting it, with only the flag changed.
							user.setFlag(2);//发送通知结果
							EventBus.getDefault().post(user);//通知界面更新
						}
					}
				}
				@Override
				public void onFailure(String error, String msg) {
					super.onFailure(error, msg);
					user.setFlag(2);//发送通知结果
					EventBus.getDefault().post(user);//通知界面更新
				}

				@Override
				public void onError() {
					super.onError();
					user.setFlag(2);//发送通知结果
					EventBus.getDefault().post(user);//通知界面更新
				}
			});
		}
	}

	/**登出
	 * 清除所存储的所用信息
	 * 重新设置为initial状态
	 */
	public void logout(){
		// Keeps only the phone; the token is removed, so hasAccount and isLogined both become
		// false.
		String phone = getSavePhone();
		resetUser();//重置
		user.setPhone(phone);
		saveUser(user);//保存一个空的，只保留手机号码
	}
	/*获取用户保存的ID*/
	public String getSaveID() { return this.sp.getString("user_id", ""); }
	/*获取用户保存的手机号*/
	public String getSavePhone(){
		return this.sp.getString("phone", "");
	}
	/*获取认证图片地址*/
	public String getPaperworkUrl(){
		return sp.getString("paperworkUrl", "");
	}
	/*获取用户保存的Token*/
	private String getSavedKey(){
		// Same key as getToken; this private copy backs hasAccount and the auto login.
		return sp.getString("token", "");
	}
	/*获取用户保存的真实姓名*/
	public String getRealName() { return sp.getString("realName", ""); }
	/*修改用户的realName*/
	public void setRealName(String realName) {
		SharedPreferences.Editor ed =sp.edit();
		ed.putString("realName",realName);
		ed.commit();
	}
	/*获取用户保存的助理号*/
	public String getAssistantCode() {
		return sp.getString("assistantCode", "");
	}
	/*修改用户的headimage*/
	public void putHeadImage(String headimage) {
		SharedPreferences.Editor ed =sp.edit();
		ed.putString("headPortraitPicURL",headimage);
		ed.commit();
	}
	/*修改用户的取证类型*/
	public void putPaperworkType(String paperworkType) {
		SharedPreferences.Editor ed =sp.edit();
		ed.putString("paperworkType",paperworkType);
		ed.commit();
	}
	/*设置用户上传验证资料地址*/
	public void putPaperworkUrl(String paperworkUrl) {
		SharedPreferences.Editor ed =sp.edit();
		ed.putString("paperworkUrl",paperworkUrl);
		ed.commit();
	}
	/*获取用户保存的头像*/
	public String getHeadImage() {
		return sp.getString("headPortraitPicURL", "");
	}
	/*获取用户保存的状态*/
	public String getStateType() {
		return sp.getString("stateType", "");
	}
	/*获取用户保存的认证状态*/
	public int getStart(){
		return sp.getInt("start", 0);
	}
	/*获取用户保存的职称*/
	public String getTitleName(){
		return sp.getString("titlenName", "");
	}

	/*获取用户保存的个人http*/
	public String getHttpUrl(){
		return sp.getString("httpUrl", "");
	}

	/**获取默认刷新的token*/
	public String getToken(){

		// Reads the same "token" entry as getSavedKey.
		return sp.getString("token", "");
	}


	/*获取用户保存的取证类型*/
	public String getPaperworkType() {
		return sp.getString("paperworkType", "");
	}
	/*获取用户容联的帐号*/
	public String getVoipAccount() {
		return sp.getString("voipAccount", "");
	}
	/*获取用户容联的密码*/
	public String getVoipPwd() {
		return sp.getString("voipPwd", "");
	}
	/*获取用户容联sub_token*/
	public String getSubToken() {
		return sp.getString("subToken", "");
	}
	/*获取用户容联subAccountSid*/
	public String getSubAccountSid() {
		return sp.getString("subAccountSid", "");
	}
	/*获取用户保存的科室*/
	public String getDepartmentName() {
		return sp.getString("departmentName", "");
	}
	/*设置用户的科室*/
	public void setDepartmentName(String departmentName) {
		SharedPreferences.Editor ed =sp.edit();
		ed.putString("departmentName",departmentName);
		ed.commit();
	}
	/*获取服务器上助理的具体信息链接*/
	public String getWeixinUrl() {
		return sp.getString("weixinUrl", "");

	}
	/*获取用户付费价格*/
	public String getPrice() {
		return sp.getString("price", "");
	}
	/*设置用户价格*/
	public void putPrice(String price) {
		SharedPreferences.Editor ed =sp.edit();
		ed.putString("price",price);
		ed.commit();
	}
	/*保存record的域名和token*/
	public void setRecordToken(String recordDomain,String rcordToken) {
		// These keys must match the ones read by getRecordToken and getRecordDomain. saveUser
		// never touches them, so they survive logout.
		SharedPreferences.Editor ed =sp.edit();
		ed.putString("recordDomain",recordDomain);
		ed.putString("rcordToken",rcordToken);
		ed.commit();
	}

	/*获取record的token*/
	public String getRecordToken(){
		return sp.getString("rcordToken", "");
	}
	/*获取record的域名*/
	public String getRecordDomain() {
		return sp.getString("recordDomain", "");
	}
	/*重置用户信息*/
	private void resetUser() {
		// Only the in-memory object is cleared; preferences change only when saveUser follows.
		user.setAssistantCode(null);
		user.setDepartmentName(null);
		user.setDepartmentPhone(null);
		user.setFlag(0);
		user.setGoodAtField(null);
		user.setHeadPortraitPicURL(null);
		user.setHospitalName(null);
		user.setHttpUrl(null);
		user.setId(null);
		user.setLogin_type(null);
		user.setPaperworkType(null);
		user.setPaperworkUrl(null);
		user.setPhone(null);
		user.setPrice(null);
		user.setRealName(null);
		user.setRegionEditText(null);
		user.setStart(0);
		user.setStateType(null);
		user.setSubAccountSid(null);
		user.setSubToken(null);
		user.setTitlenName(null);
		user.setToken(null);
		user.setTitlenName(null);
		user.setToken(null);
		user.setVoipAccount(null);
		user.setVoipPwd(null);
		user.setWeixinUrl(null);
		user.setWorkTime(null);

	}
	/*新登录: 主界面再为这位医生加载一次联系人、群组(LoginSuccessfulRequestNewWork)*/
	private void newLogin() {
		// Written to a separate "launcher" preferences file and committed synchronously. Only the
		// code and password logins set it.
		ECApplication.getInstance().getSharedPreferences("launcher", Context.MODE_PRIVATE).edit()
				.putBoolean("loginSuccessfulRequestNewWork", true).commit();
	}
	/*重启*/
	public void restartAPP(Context mContext){
		// 重启到login page 只需要传入LoginActivity即可
		againLogin(mContext);

		// 需要重新注册sdk并且断开通讯
		SDKCoreHelper.logout();

		// Runs after the login screen has been started and the SDK has been logged out.
		BaseFragmentActivity.destroyAll();
	}
	/*未登录时去登录*/
	public void gotoLoginActivity(Context mContext){
		// Behaves exactly like againLogin.
		againLogin(mContext);
	}
	/*打开登录*/
	public void againLogin(Context mContext){
		Intent intent = new Intent(mContext, LoginActivity.class);
		// With CLEAR_TOP, a LoginActivity already in the task is brought forward and the
		// activities above it are finished. Without FLAG_ACTIVITY_NEW_TASK, mContext has to be an
		// Activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(intent);
	}

}
