/*
 * Shares one SQLite connection across the db table classes by reference counting. Every
 * openDatabase, and getDatabase which delegates to it, increments a counter and must be paired
 * with one closeDatabase. Only the first open really opens the file, and only the drop back to
 * zero closes it. The helper is built lazily once, with the app's versionCode as the database
 * version.
 */
package com.welnetro.doctor.common.db;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnetro.doctor.ECApplication;
import com.welnetro.doctor.common.utils.LogUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class DBHelperUtil {
    private static final String TAG = "DBHelperUtil";

    private static final String DB_NAME = "jd.db";

    private Context mContext;
    private SQLiteDatabase db = null;
    private Cursor c;
    private static SQLiteDatabase mDatabase;
    private static OpenHelper mOpenHelper; //数据库管理
    private static int versionCode = 1;
    private static AtomicInteger mOpenCounter = new AtomicInteger();//保持多线程之间的可见性

    public DBHelperUtil(Context context) {
        mContext = context;
    }

    /**
     * 得到通过openDatabase 打开的数据库；
     * @return 打开的数据库
     */
    static synchronized SQLiteDatabase getDatabase(){
        return openDatabase();
    }

     /*给mOpenHelper赋值*/
    private static synchronized void createSQLiteOpenHelper() {
        if (mOpenHelper == null) {
            LogUtil.d(TAG, "createSQLiteOpenHelper");
            try {
                PackageInfo packageInfo = ECApplication.getInstance().getPackageManager()
                        .getPackageInfo(ECApplication.getInstance().getPackageName(), 0);
                // If the package lookup fails the version stays at 1.
                versionCode = packageInfo.versionCode;
            } catch (Exception e) {
                e.printStackTrace();
            }
            mOpenHelper = new OpenHelper(ECApplication.getInstance(),DB_NAME,null,versionCode);
        }
    }

    /*打开数据库资源*/
    static synchronized SQLiteDatabase openDatabase() {
        createSQLiteOpenHelper();
        LogUtil.d(TAG, "open database, count=" + mOpenCounter.intValue());
        // Example: two overlapping callers raise the count to 1 then 2; the first close drops it
        // to 1 and leaves the connection open, the second reaches 0 and closes it.
        if (mOpenCounter.incrementAndGet() == 1) {
            try {
                mDatabase = mOpenHelper.getWritableDatabase();
                LogUtil.d(TAG, "real open database");
            } catch (Exception e) {
                e.printStackTrace();
                // 打开失败时删除数据库后重新打开
                ECApplication.getInstance().deleteDatabase(DB_NAME);
                mDatabase = mOpenHelper.getWritableDatabase();
                LogUtil.d(TAG, "real open database in exception");
            }
        }
        return mDatabase;
    }

    /*关闭数据库资源*/
    static synchronized void closeDatabase() {
        LogUtil.d(TAG, "close database, count=" + mOpenCounter.intValue());
        if (mOpenCounter.decrementAndGet() == 0) {
            LogUtil.d(TAG, "real close database");
            if(mDatabase!=null){
                mDatabase.close();
            }
        }
    }
}
