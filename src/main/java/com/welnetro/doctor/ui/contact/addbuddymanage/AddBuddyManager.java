/*
 * Sends an add-contact request through the shared API service and turns the reply into a toast
 * plus an event-bus message. One instance is created eagerly when the class loads, and its
 * constructor registers it on the bus. addBuddyByInfo does nothing when phone is empty. Otherwise
 * the HttpHandler callbacks map the reply codes to messages. "addok" is posted only when both the
 * callback's code and the JSON's own code are "000". Every other path through onEnd, onFailure and
 * onError posts "adderror".
 */
package com.welnetro.doctor.ui.contact.addbuddymanage;

import com.welnetro.doctor.ECApplication;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.BusProvider;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;

import org.json.JSONObject;

public class AddBuddyManager {
    private  static  final  String TAG="AddBuddyManager";

    /**
     * Built at class load, so the bus registration in the constructor runs then. The constructor
     * is public, so each further new AddBuddyManager() registers one more object on the bus.
     */
    private static AddBuddyManager ourInstance = new AddBuddyManager();

    public static AddBuddyManager getInstance() {
        return ourInstance;
    }

    public AddBuddyManager() {
        BusProvider.getInstance().register(this);
    }


    /**
     * Only phone is checked for emptiness; the other arguments go to the request unchanged. The
     * application context is passed, so the request does not depend on any activity staying alive.
     */
    public void addBuddyByInfo(String phone,String toTelNo,String type, String groupType, String groupStart, String collaborationId){
        if (!StringUtils.isEmpty(phone)){

            APIService.getInstance().requestAddDoctorPatient(ECApplication.getInstance(),phone,toTelNo,type, groupType, groupStart, collaborationId,new HttpHandler() {
                @Override
                public void onEnd(String resultCode, String message, JSONObject resultJo) {
                    super.onEnd(resultCode, message, resultJo);
                    // Codes are checked at two levels: resultCode is the handler's outcome, and
                    // the JSON's "resultCode" is the business outcome. For example, an outer "000"
                    // with an inner "2010" shows the pending-request message and then posts
                    // "adderror".
                    if ("000".equals(resultCode)){
                        String errorCode =  resultJo.optString("resultCode");

                        if ("000".equals(errorCode)){
                            ToastUtil.showMessage("添加成功");
                            BusProvider.getInstance().post("addok");
                            // Returning here skips the "adderror" post below, so listeners get
                            // exactly one of the two events for each reply.
                            return;

                        }else if ("2001".equals(errorCode)){
                            ToastUtil.showMessage( "好友已存在"+errorCode);

                        }else if ("2000".equals(errorCode)) {
                            ToastUtil.showMessage( "您添加的用户不存在"+errorCode);

                        }else if ("2001".equals(errorCode)) {
                            ToastUtil.showMessage( "好友已存在"+errorCode);
                        }else if ("100".equals(errorCode)){
                            ToastUtil.showMessage( "登陆失效，请重新登录"+errorCode);

                        }else if ("5001".equals(errorCode)){
                            ToastUtil.showMessage( "添加失败(5001)"+errorCode);

                        }else if ("112032".equals(errorCode)){
                            ToastUtil.showMessage( "容联错误码，好友已存在"+errorCode);

                        }else if ("2010".equals(errorCode)){
                            ToastUtil.showMessage( "您已经发送过添加请求，等待医生确认中.."+errorCode);

                        }else if ("1001".equals(errorCode)){
                            ToastUtil.showMessage( "添加失败(1001)"+errorCode);

                        }else {
                            ToastUtil.showMessage( "添加失败");
                        }

                    }
                        // Reached for every inner code other than "000". It is also reached when
                        // the outer code is not "000", and in that case no toast is shown first.
                        BusProvider.getInstance().post("adderror");
                }

                @Override
                public void onFailure(String errorCode, String message) {
                    super.onFailure(errorCode, message);


                    // Maps the same codes as the inner branch of onEnd and appends the code to the
                    // text. An unlisted code gets the plain failure message without a code.
                    if ("2000".equals(errorCode)) {
                        ToastUtil.showMessage( "您添加的用户不存在"+errorCode);

                    }else if ("2001".equals(errorCode)) {
                        ToastUtil.showMessage( "好友已存在"+errorCode);
                    }else if ("100".equals(errorCode)){
                        ToastUtil.showMessage( "登陆失效，请重新登录"+errorCode);

                    }else if ("5001".equals(errorCode)){
                        ToastUtil.showMessage( "添加失败(5001)"+errorCode);

                    }else if ("112032".equals(errorCode)){
                        ToastUtil.showMessage( "容联错误码，好友已存在"+errorCode);

                    }else if ("2010".equals(errorCode)){
                        ToastUtil.showMessage( "您已经发送过添加请求，等待医生确认中.."+errorCode);

                    }else if ("1001".equals(errorCode)){
                        ToastUtil.showMessage( "添加失败(1001)"+errorCode);

                    }else {
                        ToastUtil.showMessage( "添加失败");
                    }
                    BusProvider.getInstance().post("adderror");
                }

                @Override
                public void onError() {
                    // No code is available here, so only the generic failure toast is shown.
                    super.onError();
                    ToastUtil.showMessage("添加失败");
                    BusProvider.getInstance().post("adderror");
                }
            });

        }


    }






}
