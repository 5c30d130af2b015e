/*
 * Keeps drafts in the draftbox table, one per recipient, VoIP account and doctor. insert first
 * asks queryDraft whether a draft exists for the pair, then either rewrites it through
 * updatecontact or inserts a new row. queryDraft, updatecontact and delDraft all limit their
 * matches to the current doctor id from UserManager.getSaveID(). The private singleton supplies
 * the database until reset releases it.
 */
package com.welnetro.doctor.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnetro.doctor.ui.chatting.bean.DraftBoxBean;
import com.welnetro.doctor.ui.user.UserManager;

public class DraftOrderSqlManage extends AbstractSQLManager {

    private static DraftOrderSqlManage mInstance;

    private synchronized static DraftOrderSqlManage getInstance() {
        if (mInstance == null) {
            mInstance = new DraftOrderSqlManage();
        }
        return mInstance;
    }

    /**
     * The result has two meanings. When a draft already exists it is the number of rows updated,
     * for example 1. Otherwise it is the new row id, or -1 for a null argument or a failed insert.
     * The check and the write are separate statements.
     */
    public static long insert(DraftBoxBean draftBoxBean) {
        long saveCount = -1;
        if (draftBoxBean != null) {
            if (queryDraft(draftBoxBean.getmRecipients(), draftBoxBean.getVoipAccount()) != null) {
                saveCount = updatecontact(draftBoxBean);
            } else {
                SQLiteDatabase sql = getInstance().sqliteDB();
                ContentValues values = draftBoxBean.buildContentValues();

                saveCount = sql.insert("draftbox", null, values);
            }
        }
        return saveCount;
    }

    /**
     * Rewrites every matching row with the bean's columns, so the key fields come from the bean
     * itself. Returns the number of rows changed, or -1 for a null bean.
     */
    private static int updatecontact(DraftBoxBean draftBoxBean) {
        int saveCount = -1;
        if (draftBoxBean != null) {
            SQLiteDatabase sql = getInstance().sqliteDB();
            ContentValues values = draftBoxBean.buildContentValues();
            String whereClause = "mRecipients=? and voipAccount=? and doctorid=?";
            String[] whereArgs = new String[]{draftBoxBean.getmRecipients(), draftBoxBean.getVoipAccount(), UserManager.getInstance().getSaveID()};

            saveCount = sql.update("draftbox", values, whereClause, whereArgs);
        }
        return saveCount;
    }

    /**
     * Returns null when nothing matches or the query fails. If several rows match, the loop writes
     * each one into the same bean, so the last row wins. String.valueOf binds a null argument as
     * the text "null".
     */
    public static DraftBoxBean queryDraft(String mRecipients, String voip) {
        String sql = "select * from draftbox  where mRecipients =? and voipAccount=? and doctorid='"+ UserManager.getInstance().getSaveID()+"'";
        DraftBoxBean draftBoxBean = null;
        Cursor cursor = null;
        try {
            cursor = getInstance().sqliteDB().rawQuery(sql, new String[]{String.valueOf(mRecipients), String.valueOf(voip)});
            if (cursor != null && cursor.getCount() > 0) {
                draftBoxBean = new DraftBoxBean();
                if (cursor.moveToFirst()) {
                    do {
                        String m_recipients = cursor.getString(cursor.getColumnIndex("mRecipients"));
                        String m_voip = cursor.getString(cursor.getColumnIndex("voipAccount"));
                        String m_content = cursor.getString(cursor.getColumnIndex("content"));
                        String m_state = cursor.getString(cursor.getColumnIndex("state"));
                        String m_doctorid = cursor.getString(cursor.getColumnIndex("doctorid"));

                        draftBoxBean.setContent(m_content);
                        draftBoxBean.setDoctorid(m_doctorid);
                        draftBoxBean.setmRecipients(m_recipients);
                        draftBoxBean.setVoipAccount(m_voip);
                        draftBoxBean.setState(m_state);
                    } while (cursor.moveToNext());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) cursor.close();
        }

        return draftBoxBean;

    }
    /**
     * Returns the number of drafts removed for this recipient, account and doctor; 0 means none
     * existed.
     */
    public static int delDraft(String mRecipients, String voip) {
        String whereClause = "mRecipients=? and voipAccount=? and doctorid=?";
        int deleteCount = getInstance().sqliteDB().delete("draftbox", whereClause, new String[]{mRecipients, voip, UserManager.getInstance().getSaveID()});
        return deleteCount;
    }


    /**
     * Releases the database and clears the instance, so the next call builds a new manager.
     */
    public static void reset() {
        getInstance().release();
        mInstance = null;
    }

}
