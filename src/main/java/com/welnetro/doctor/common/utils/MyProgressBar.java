package com.welnetro.doctor.common.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.welnetro.doctor.R;

/**
 * All state is static, so only one loading dialog exists at a time, and getInstance adds nothing
 * beyond the static methods.
 */
public class MyProgressBar {
    public static LayoutInflater inflaters;
    public static AlertDialog builder;
    private static View view ;
    /**
     *
     *     dialog自定义加载中
     */

    private static MyProgressBar ourInstance = new MyProgressBar();

    public static MyProgressBar getInstance() {
        return ourInstance;
    }

    /**
     * initData always builds a new dialog, so the isShowing check never sees an earlier one; a
     * dialog already on screen is dismissed first so it is not left behind.
     */
    public  static void ShowPP(Context context){
        hidenPP();
        initData(context);
        if(!builder.isShowing()){
            builder.show();
        }
    }
    public static void initData(Context context){
        // The dialog and its inflated view hold this context until the next call replaces them.
        builder = new AlertDialog.Builder(context).create();
        // The user can dismiss the dialog by tapping outside, so callers cannot assume it is still
        // showing.
        builder.setCanceledOnTouchOutside(true);
        inflaters = LayoutInflater.from(context);
        view = inflaters.inflate(R.layout.loading_view_loading,null);
        builder.setView(view);

    }
    /**
     * Safe to call before any ShowPP, because a null or hidden dialog is skipped.
     */
    public static void  hidenPP(){
        if(builder != null && builder.isShowing()){
            builder.dismiss();
        }


    }
}
