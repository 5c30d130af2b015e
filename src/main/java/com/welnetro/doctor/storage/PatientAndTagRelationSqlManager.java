/*
 * Stores and reads the links between patients and tags within groups, kept in the
 * patient_and_tag_relation table. Every static method gets the database from one lazily built
 * shared instance through getInstance, so callers never hold the manager themselves; reset
 * releases that database and drops the instance so the next call opens a new one. Writes are
 * single-row inserts, updates and deletes keyed on pairs of patientId, tagId and groupId. queryAll
 * joins the table with contacts_patients to build contact objects with sort letters for the
 * signed-in doctor. After changing rows, callers can announce the change with
 * sendBroadcastForPatientAndTagRelationTableChanged.
 */
package com.welnetro.doctor.storage;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnetro.doctor.ECApplication;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.contact.tag.bean.PatientAndTagRelation;
import com.welnetro.doctor.ui.contact.wight.ChineseToEnglish;
import com.welnetro.doctor.ui.user.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人与标签的关系表
 */
public class PatientAndTagRelationSqlManager extends AbstractSQLManager {

    /**
     * Intent action used for the table-change broadcast; receivers must register for this exact
     * string to hear it.
     */
    public static final String PATIENT_TAG_RELATION_UPDATE = "patient_tag_relation_update";
    /**
     * Shared instance created on first use by getInstance and cleared by reset.
     */
    private static PatientAndTagRelationSqlManager mInstance=null;

    /**
     * Synchronized so two threads calling at once cannot each create an instance; the same object
     * is returned until reset sets the field back to null.
     */
    private static synchronized PatientAndTagRelationSqlManager getInstance(){
        if(mInstance==null){
            mInstance =new PatientAndTagRelationSqlManager();
        }
        return mInstance;
    }

    /**
     * 插入一条关系记录
     * @param patr
     * @return
     */
    public static long insert(PatientAndTagRelation patr){
        // Null input returns -1, the same value SQLiteDatabase.insert gives on failure, so callers
        // test one value for both cases.
        if (patr == null) return -1;
        SQLiteDatabase sdb = PatientAndTagRelationSqlManager.getInstance().sqliteDB();
        // Column values come from the bean's buildValues; the result is the new row id.
        return sdb.insert("patient_and_tag_relation", null, patr.buildValues());
    }
    /**
     * 删除一条关系记录
     * @param patientId
     * @param groupId
     * @return
     */
    public static long deleteByPatientIdAndGroupId(String patientId, String groupId) {
        // Returns -1 without touching the table when either key is null; otherwise the result is
        // the number of rows deleted.
        if(patientId == null || groupId == null)
            return -1;
        SQLiteDatabase sdb = PatientAndTagRelationSqlManager.getInstance().sqliteDB();
        // Removes every row matching both keys, so a patient linked to several tags in the group
        // loses all of those links.
        return sdb.delete("patient_and_tag_relation", "patientId=? and groupId=?",
                new String[] { patientId,groupId });
    }
    /**
     * 删除一条关系记录
     * @param tagId
     * @param groupId
     * @return
     */
    public static long deleteByTagIdAndGroupId(String tagId, String groupId) {
        if(tagId == null || groupId == null)
            return -1;
        SQLiteDatabase sdb = PatientAndTagRelationSqlManager.getInstance().sqliteDB();
        // Unlinks the tag from every patient in the group at once.
        return sdb.delete("patient_and_tag_relation", "tagId=? and groupId=?",
                new String[] { tagId,groupId });
    }
    /**
     * 删除一条关系记录
     * @param patientId
     * @param tagId
     * @return
     */
    public static long deleteByPatientIdAndTagId(String patientId, String tagId) {
        if(patientId == null || tagId == null)
            return -1;
        SQLiteDatabase sdb = PatientAndTagRelationSqlManager.getInstance().sqliteDB();
        // groupId is not part of the condition, so the patient is unlinked from the tag in every
        // group.
        return sdb.delete("patient_and_tag_relation", "patientId=? and tagId=?",
                new String[] { patientId,tagId });
    }

    /**
     * 更新一条关系记录
     * @param patr
     * @return
     */
    public static long update(PatientAndTagRelation patr){
        if (patr == null) return -1;
        SQLiteDatabase sdb = PatientAndTagRelationSqlManager.getInstance().sqliteDB();
        // Matches on patientId and tagId only, so the new values are written to every row with
        // that pair in any group; returns the number of rows changed.
        return sdb.update("patient_and_tag_relation",patr.buildValues(), "patientId=? and tagId=?", new String[]{patr.getPatientId(),patr.getTagId()});
    }

    /**
     * 判断一条关系记录是否存在
     * @param patr
     * @return
     */
    public static boolean isExist(PatientAndTagRelation patr){

        SQLiteDatabase sdb = PatientAndTagRelationSqlManager.getInstance().sqliteDB();
        String sql = "select * from patient_and_tag_relation"
                + " where patientId=? and tagId=? ";
        Cursor cursor = sdb.rawQuery(sql, new String[]{patr.getPatientId(), patr.getTagId()});
        if (cursor != null) {
            try {
                // moveToFirst succeeds when at least one row matches, so the answer is true as
                // soon as one link exists; the finally block still closes the cursor on that early
                // return.
                if (cursor.moveToFirst())
                    return true;
            } finally {
                cursor.close();
            }
        }
        return  false;
    }

    /**
     * 插入一系列关系记录
     *
     * @param patrs
     */
    public static  int insert(List<PatientAndTagRelation> patrs){
        // A null list counts as nothing inserted.
        if (patrs == null)
            return 0;
        int insertcount = 0;
        int size = patrs.size();
        for (int i = 0; i < size; i++) {
            // Each item goes through the single-row insert; null items and rows SQLite rejects are
            // skipped without stopping the loop, and only successes are counted. Example: three
            // items where the second is null give 2.
            if (insert(patrs.get(i)) != -1)
                ++insertcount;
        }
        return insertcount;
    }

    /**
     * 查询某个组里某个标签下有多少个成员
     *
     * @param groupId  组名ID
     * @param tagId 标签ID
     * @return
     */
    public static int   queryPatientCount( String groupId,String tagId) {
        SQLiteDatabase localSQLiteDatabase = PatientAndTagRelationSqlManager.getInstance().sqliteDB();
        String str2 = "select patientId from patient_and_tag_relation"
                + " where groupId=? and tagId=?";
        Cursor localCursor = localSQLiteDatabase.rawQuery(str2,
                new String[] { String.valueOf(groupId), String.valueOf(tagId) });
        try {
            // The count is of matching relation rows, not of distinct patients, so duplicate rows
            // for one patient are each counted.
            return localCursor.getCount();

        } finally {

            if (localCursor != null)
                localCursor.close();
        }
    }
    /**
     * 查询某个组里的某个标签下的所有联系人
     *
     * @param groupId 组名ID
     * @param tagId 标签ID
     * @return
     */
    public synchronized static List<ECContacts> queryAll(String groupId, String tagId) {
        List<ECContacts> patients = new ArrayList<ECContacts>();

        SQLiteDatabase localSQLiteDatabase = PatientAndTagRelationSqlManager.getInstance().sqliteDB();
        // Joins each relation row to the contact with the same patient id, limited to the
        // signed-in doctor, the given tag and group, relation rows whose deleteFlag is not '1',
        // and contacts that have a groupId; GROUP BY contact_id keeps one row per contact when
        // several relation rows match. The deleteFlag read later is the contact's, as only
        // c.deleteFlag is selected.
        String sql="select r.groupId,c.patientsid,c.username ,c.contact_id,c.remark,c.phone,c.birthday,c.deleteFlag,c.sex,c.tumorType,c.identity,c.patientsid,c.type,c.city,c.wechatid  from "
                +"patient_and_tag_relation as r,contacts_patients as c where c.patientsid=r.patientId and c.doctorid = ?"+
                " and r.tagId=? and r.groupId=? and r.deleteFlag<>'1'"
                +" and c.groupId is not null GROUP BY c.contact_id";
        // Argument order must follow the placeholders: doctor id, then tag id, then group id.
        Cursor c = localSQLiteDatabase.rawQuery(sql, new String[] {
                String.valueOf(UserManager.getInstance().getSaveID()), String.valueOf(tagId), String.valueOf(groupId) });
        try {

            // An empty result skips the loop and returns an empty list, not null.
            if (c != null && c.moveToFirst()) {
                do {
                    String contactId =  c.getString(c
                            .getColumnIndex("contact_id"));
                    // Rows without a contact id are skipped, since the contact object is built
                    // from that id.
                    if(!StringUtils.isEmpty(contactId)){
                        ECContacts cont = new ECContacts(contactId);

                        cont.setHeadurl(c.getString(c
                                .getColumnIndex("remark")));  //健康用户头像字段是remark
                        cont.setPhone(c.getString(c
                                .getColumnIndex("phone")));
                        cont.setPatientsId(c.getString(c
                                .getColumnIndex("patientsid")));

                        cont.setBirthday(c.getString(c
                                .getColumnIndex("birthday")));
                        cont.setSex(c.getString(c
                                .getColumnIndex("sex")));
                        cont.setTumorType(c.getString(c
                                .getColumnIndex("tumorType")));
                        cont.setIdentity(c.getString(c
                                .getColumnIndex("identity")));
                        cont.setCity(c.getString(c
                                .getColumnIndex("city")));
                        cont.setWechatid(c.getString(c
                                .getColumnIndex("wechatid")));

                        cont.setGroupId(c.getString(c
                                .getColumnIndex("groupId")));
                        cont.setRelationStatus(c.getString(c
                                .getColumnIndex("deleteFlag")));
                        String nickName = c.getString(c
                                .getColumnIndex("username"));
                        cont.setNickname(nickName);

                        // The sort letter is the first character of the nickname's pinyin,
                        // upper-cased; a letter A to Z is kept and anything else, including an
                        // empty or null pinyin, becomes '#'. Example: pinyin "wang" gives "W",
                        // while a pinyin starting with "3" gives "#".
                        String pinyin = ChineseToEnglish.getPingYin(nickName);
                        String sortString = "";
                        if (pinyin != null && pinyin.length() > 0) {
                            sortString = pinyin.substring(0, 1).toUpperCase();
                        }
                        // 正则表达式，判断首字母是否是英文字母
                        if (sortString.matches("[A-Z]")) {
                            cont.setSortLetters(sortString.toUpperCase());
                        } else {
                            cont.setSortLetters("#");
                        }
                        patients.add(cont);
                    }
                } while (c.moveToNext());
            }
        } finally {
            // Closed in finally so the cursor is released even when reading a column throws.
            if (c != null)
                c.close();
        }
        return patients;
    }



    /**
     * 发送广播通知数据表发生变化
     */
    public static void sendBroadcastForPatientAndTagRelationTableChanged(){
        // The intent carries no extras, so receivers only learn that the table changed and must
        // query again.
        Intent relationUpdate=new Intent(PATIENT_TAG_RELATION_UPDATE);
        ECApplication.getInstance().sendBroadcast(relationUpdate);
    }

    /**
     * <p/>
     * 重置方法，释放当前数据库并清空单例
     * </p>
     */
    public static void reset() {
        // getInstance runs first, so an instance is created just to be released if none exists;
        // the field is then cleared so later calls build a new instance with a fresh database.
        getInstance().release();
        mInstance = null;
    }


}
