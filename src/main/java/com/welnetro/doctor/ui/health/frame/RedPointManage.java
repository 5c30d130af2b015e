/*
 * Eagerly created singleton that decides badge visibility: a tab's red point shows for any
 * non-null, non-empty marker string.
 */
package com.welnetro.doctor.ui.health.frame;

import android.text.TextUtils;

public class RedPointManage {
    private  static  RedPointManage  ourInstance=new RedPointManage();
    public static RedPointManage getInstance() {
        return ourInstance;
    }
    private RedPointManage() {
    }
    public boolean  isShow(String redPoint){
       return !TextUtils.isEmpty(redPoint);
    }
    public void userTouch(String redPoint) {

    }


}
