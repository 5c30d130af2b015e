/*
 * A base for background tasks that pass untyped Object parameters and results and report no
 * progress, keeping their Context for subclasses.
 */
package com.welnetro.doctor.core;

import android.content.Context;
import android.os.AsyncTask;

/**
 * 后台任务: an AsyncTask that takes any parameters and gives any result, made by a screen (the
 * chat screen prepares a picture in it before sending it).
 */
public abstract class ECAsyncTask extends AsyncTask<Object, Void, Object> {

	protected final Context mContext;

	public ECAsyncTask(Context context) {
		mContext = context;
	}
}
