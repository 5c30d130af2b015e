/*
 * Keeps the local groupcontacts table, which links a patient to a doctor's group, in step with
 * incoming contact beans and answers group queries against it. Inserts work as upserts: a lookup
 * on patient, group and the saved doctor id from UserManager decides between update and insert.
 * Lookups, updates and deletes all filter on that saved doctor id. Deleting group links snapshots
 * the affected patients first, then asks ContactsPatientsSqlManager to drop each one that no
 * longer has any group row. All static methods share one lazily built instance, whose database
 * handle reset releases.
 */
package com.welnetro.doctor.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.welnetro.doctor.common.utils.LogUtil;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.contact.bean.GroupECContacts;
import com.welnetro.doctor.ui.contact.wight.ChineseToEnglish;
import com.welnetro.doctor.ui.user.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Used only through static methods; callers never hold an instance, and each call reaches the
 * database through getInstance().sqliteDB().
 */
public class GroupContactSqlManager extends AbstractSQLManager {

    /**
     * Shared by every method below; reset sets it back to null so the next call builds a new
     * manager.
     */
    private static GroupContactSqlManager sInstance;

    /**
     * Synchronized so two threads making the first call cannot each build a manager.
     */
    private static synchronized GroupContactSqlManager getInstance() {
        if (sInstance == null) {
            sInstance = new GroupContactSqlManager();
        }
        return sInstance;
    }

    /**
     * Batch upsert of GroupECContacts. The list mixes two kinds of value: new row ids from inserts
     * and affected-row counts from updates. For example, one new row stored as rowid 12 and one
     * existing row updated gives [12, 1]. An exception ends the loop and returns whatever was
     * collected up to that point.
     */
    public static ArrayList<Long> insertContacts(List<GroupECContacts> groupContacts) {
        ArrayList<Long> list = new ArrayList<Long>();
        try {
            for (GroupECContacts ct : groupContacts) {
                long l = insertContact(ct);
                // -1 comes from a null bean, an empty patient or group id, or a failed
                // SQLiteDatabase.insert; such results are left out of the list.
                if (l != -1) {
                    list.add(l);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns -1 for null input or an empty patient or group id without touching the database.
     * Otherwise it returns the update count or the new row id.
     */
    public static long insertContact(GroupECContacts groupContacts) {
        long result = -1;
        if (groupContacts != null) {
            if (TextUtils.isEmpty(groupContacts.getPatientsId()) || TextUtils.isEmpty(groupContacts.getGroupId())) {
                return -1;
            }
            // The existence check matches on the saved doctor id, not on any doctor id carried by
            // the bean.
            if (isExitEcontact(groupContacts.getPatientsId(), groupContacts.getGroupId())) {
                return result = updatecontact(groupContacts);
            } else {
                LogUtil.e("insert", groupContacts.getPatientsId() + groupContacts.getGroupId());
                // The columns written are whatever buildContentValues supplies; insert returns the
                // new row id, or -1 on failure.
                return getInstance().sqliteDB().insert("groupcontacts", null, groupContacts.buildContentValues());
            }
        }

        return result;
    }


    /**
     * Same batch rules as insertContacts, but for ECContacts beans, which insertCt maps column by
     * column.
     */
    public static ArrayList<Long> insertCts(List<ECContacts> groupContacts) {
        ArrayList<Long> list = new ArrayList<Long>();
        try {
            for (ECContacts ct : groupContacts) {
                long l = insertCt(ct);
                if (l != -1) {
                    list.add(l);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Synchronized on the class, so two insertCt calls cannot interleave their existence check and
     * insert.
     */
    private synchronized static long insertCt(ECContacts groupCts) {
        long result = -1;
        if (groupCts != null) {
            if (TextUtils.isEmpty(groupCts.getPatientsId()) || TextUtils.isEmpty(groupCts.getGroupId())) {
                return -1;
            }
            if (isExitEcontact(groupCts.getPatientsId(), groupCts.getGroupId())) {
                return result = updatecontact(groupCts);
            } else {
                LogUtil.e("insert", groupCts.getPatientsId() + groupCts.getGroupId());
                // These eight columns match those updatecontact(ECContacts) writes and those the
                // query methods below read back.
                ContentValues cv = new ContentValues();
                cv.put("doctorid", groupCts.getDoctorId());
                cv.put("groupId", groupCts.getGroupId());
                cv.put("fromDoctorName", groupCts.getFromDoctorName());
                cv.put("fromDoctorId", groupCts.getFromDoctorId());
                cv.put("showincontacts", groupCts.getShowInContacts());
                cv.put("patientsid", groupCts.getPatientsId());
                cv.put("contactid", groupCts.getContactid());
                // Relation status is stored in deleteFlag; the group list and count queries keep
                // only rows where it equals '0'.
                cv.put("deleteFlag", groupCts.getRelationStatus());

                return getInstance().sqliteDB().insert("groupcontacts", null, cv);
            }
        }
        return result;
    }

    /**
     * 查询当前联系人是否已经存在
     */
    private static boolean isExitEcontact(String patientsid,String groupId) {
        // Stays false on a null cursor or any exception, which sends the caller down the insert
        // path.
        boolean result = false;

        String PatientSql = "select * from groupcontacts where patientsid =? and doctorid=? and groupId=?";
        // String.valueOf turns a null id into the text "null" rather than binding a null argument.
        String[] args = {String.valueOf(patientsid), String.valueOf(UserManager.getInstance().getSaveID()), String.valueOf(groupId)};

        Cursor mCursor = null;
        try {
            mCursor = getInstance().sqliteDB().rawQuery(PatientSql, args);
            if (mCursor == null) {
                return result;
            }

            if (mCursor.getCount() > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
                mCursor = null;
            }
        }
        return result;
    }

    /**
     * 此分组的患者个数
     *
     * @param groupId
     */
    public static int getGroupPatientNum(String groupId) {
        // Counts the rows left after joining group links to contacts_patients and grouping by
        // contact_id, so a contact is counted once. For example, three live links that resolve to
        // two distinct contact_ids give 2. The saved doctor id is bound twice, once for each
        // table.
        int count = 0;
        String SEARCH_CONTACTS_BY_GROUP = "select g.patientsid from  groupcontacts as g ,contacts_patients as c"
                + " where  g.groupId = ? and g.doctorid = ? and c.doctorid = ? and g.deleteFlag = '0'"
                + " and c.patientsid=g.patientsid and c.groupid IS NOT NULL and c.contact_id IS NOT NULL"
                + " GROUP BY c.contact_id";
        String saveId = String.valueOf(UserManager.getInstance().getSaveID());
        String[] args = {String.valueOf(groupId), saveId, saveId};

        // The cursor's row count is the number of groups produced by GROUP BY, and the cursor is
        // closed right after it is read.
        Cursor cursor = getInstance().sqliteDB().rawQuery(SEARCH_CONTACTS_BY_GROUP, args);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }


    /**
     * 获取分组的信息
     */
    public synchronized static List<ECContacts> getGroupOfContacts(String groupId) {

        // Never null: no rows, a null cursor or an exception all give an empty list.
        List<ECContacts> groupECContacts = new ArrayList<ECContacts>();

        // Uses the same join and filters as getGroupPatientNum, so the two stay consistent apart
        // from rows dropped below for an empty contact_id.
        String SEARCH_CONTACTS_BY_GROUP = "select c.username ,c.contact_id,c.remark,c.phone,c.birthday,c.sex,c.tumorType,c.identity,c.patientsid,c.type,c.city,c.wechatid,c.deleteFlag,"
                + "g.fromDoctorId,g.fromDoctorName,g.groupId,g.showincontacts   from  groupcontacts as g ,contacts_patients as c"
                + " where g.groupId = ? and g.doctorid = ? and c.doctorid = ? and g.deleteFlag = '0'"
                + " and c.patientsid=g.patientsid and c.groupid IS NOT NULL and c.contact_id IS NOT NULL"
                + " GROUP BY c.contact_id ";
        String saveId = String.valueOf(UserManager.getInstance().getSaveID());
        String[] args = {String.valueOf(groupId), saveId, saveId};


        Cursor cursor = null;
        try {
            cursor = getInstance().sqliteDB().rawQuery(SEARCH_CONTACTS_BY_GROUP, args);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        ECContacts ct = new ECContacts();
                        String pinyin = "";
                        // Rows whose contact_id StringUtils.isEmpty rejects are skipped entirely.
                        String contactid = cursor.getString(cursor.getColumnIndex("contact_id"));//获取当前患者的id
                        if (!StringUtils.isEmpty(contactid)) {
                            ct.setDoctorId(UserManager.getInstance().getSaveID());
                            ct.setFromDoctorId(cursor.getString(cursor.getColumnIndex("fromDoctorId")));
                            ct.setFromDoctorName(cursor.getString(cursor.getColumnIndex("fromDoctorName")));
                            ct.setGroupId(cursor.getString(cursor.getColumnIndex("groupId")));
                            ct.setShowInContacts(cursor.getString(cursor.getColumnIndex("showincontacts")));
                            // The joined remark column fills the head url field.
                            ct.setHeadurl(cursor.getString(cursor.getColumnIndex("remark")));
                            ct.setPatientsId(cursor.getString(cursor.getColumnIndex("patientsid")));
                            ct.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                            ct.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
                            ct.setSex(cursor.getString(cursor.getColumnIndex("sex")));
                            ct.setTumorType(cursor.getString(cursor.getColumnIndex("tumorType")));
                            ct.setIdentity(cursor.getString(cursor.getColumnIndex("identity")));
                            ct.setCity(cursor.getString(cursor.getColumnIndex("city")));
                            ct.setWechatid(cursor.getString(cursor.getColumnIndex("wechatid")));
                            ct.setContactid(contactid);
                            ct.setRelationStatus(cursor.getString(cursor.getColumnIndex("deleteFlag")));
                            String nickname = cursor.getString(cursor.getColumnIndex("username"));
                            ct.setNickname(nickname);
                            // The sort letter is the first character of the name's pinyin,
                            // uppercased. For example, pinyin "zhang" gives "Z", while a result
                            // starting with "3" fails the [A-Z] match and gives "#".
                            pinyin = ChineseToEnglish.getPingYin(nickname);
                            String sortString = "";
                            if (pinyin != null && pinyin.length() > 0) {
                                sortString = pinyin.substring(0, 1).toUpperCase();
                            }
                            // An empty or null pinyin leaves sortString as "", which fails the
                            // match and falls through to "#".
                            if (sortString.matches("[A-Z]")) {
                                ct.setSortLetters(sortString.toUpperCase());
                            } else {
                                ct.setSortLetters("#");
                            }
                            groupECContacts.add(ct);
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return groupECContacts;
    }

    /**
     * 获取分组的信息
     */
    private static List<ECContacts> getGroupOfContactsDel(String groupId) {
        // Unlike getGroupOfContacts, this returns null when there are no rows or on error. It
        // reads groupcontacts alone with no deleteFlag filter, so it also returns links whose
        // relation status is not '0'.
        List<ECContacts> groupECContacts = null;
        Cursor cursor = null;
        try {
            // The column is named contactid in groupcontacts and contact_id in contacts_patients.
            cursor = getInstance().sqliteDB().query("groupcontacts", null, "groupId = ? and doctorid = ?", new String[]{groupId, UserManager.getInstance().getSaveID()}, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    groupECContacts = new ArrayList<ECContacts>();
                    while (cursor.moveToNext()) {
                        ECContacts ct = new ECContacts();
                        ct.setDoctorId(UserManager.getInstance().getSaveID());
                        ct.setFromDoctorId(cursor.getString(cursor.getColumnIndex("fromDoctorId")));
                        ct.setFromDoctorName(cursor.getString(cursor.getColumnIndex("fromDoctorName")));
                        ct.setGroupId(cursor.getString(cursor.getColumnIndex("groupId")));
                        ct.setShowInContacts(cursor.getString(cursor.getColumnIndex("showincontacts")));
                        ct.setPatientsId(cursor.getString(cursor.getColumnIndex("patientsid")));
                        ct.setContactid(cursor.getString(cursor.getColumnIndex("contactid")));
                        groupECContacts.add(ct);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return groupECContacts;
    }


    /**
     * 更新彼此联系人
     *
     * @param groupECContacts
     */
    private static int updatecontact(GroupECContacts groupECContacts) {
        // Returns the number of rows changed, 0 when nothing matches. The new values overwrite
        // every column buildContentValues includes, key columns among them.
        int result = -1;
        String whereClause = " groupId=? and doctorid=? and  patientsid=?";
        String[] whereArgs = {groupECContacts.getGroupId(), UserManager.getInstance().getSaveID(), groupECContacts.getPatientsId()};
        result = getInstance().sqliteDB().update("groupcontacts", groupECContacts.buildContentValues(), whereClause, whereArgs);
        return result;
    }

    /**
     * 更新彼此联系人
     *
     * @param groupCts
     */
    private static int updatecontact(ECContacts groupCts) {
        int result = -1;
        // Writes the same eight columns as insertCt, so inserted and updated rows have the same
        // shape.
        ContentValues cv = new ContentValues();
        cv.put("doctorid", groupCts.getDoctorId());
        cv.put("groupId", groupCts.getGroupId());
        cv.put("fromDoctorName", groupCts.getFromDoctorName());
        cv.put("fromDoctorId", groupCts.getFromDoctorId());
        cv.put("showincontacts", groupCts.getShowInContacts());
        cv.put("patientsid", groupCts.getPatientsId());
        cv.put("contactid", groupCts.getContactid());
        cv.put("deleteFlag", groupCts.getRelationStatus());

        String whereClause = " groupId=? and doctorid=? and  patientsid=?";
        String[] whereArgs = {groupCts.getGroupId(), UserManager.getInstance().getSaveID(), groupCts.getPatientsId()};
        result = getInstance().sqliteDB().update("groupcontacts", cv, whereClause, whereArgs);
        return result;
    }

    /**
     * 删除分组联系人
     */
    private static int delGroupContacts(String groupId) {
        // Removes every link of the group for the saved doctor and returns how many rows were
        // deleted.
        int result = -1;
        String whereClause = " groupId=? and doctorid=? ";
        String[] whereArgs = {groupId, UserManager.getInstance().getSaveID()};
        result = getInstance().sqliteDB().delete("groupcontacts", whereClause, whereArgs);
        return result;
    }

    /**
     * 删除分组联系人和分组名称
     *
     * @param groupId
     */
    public static void delGroupAddContacts(String groupId) {
        // The member list must be read before the delete, because the rows used to find the
        // group's patients are gone afterwards.
        List<ECContacts> contactsList = getGroupOfContactsDel(groupId);
        delGroupContacts(groupId);

        if (contactsList == null || contactsList.size() == 0) {
            return;
        }
        for (ECContacts contacts : contactsList) {
            String patientsId = contacts.getPatientsId();
            // Runs after the delete, so only links in other groups count. For example, a patient
            // in groups A and B keeps a row in B when A is deleted and is not removed.
            boolean patientsIsExist = queryPatientExistGroup(patientsId);
            if (patientsIsExist) {
                continue;
            } else {
                // Called only for patients that no longer have any group row for this doctor.
                ContactsPatientsSqlManager.delPatientOfGroup(patientsId);
            }
        }
    }

    /**
     * 单个的忽略
     *
     * @param groupId
     * @param patientId
     */
    public static void delGroupAddContacts(String groupId, String patientId) {
        // Deletes a single link, then applies the same cleanup rule as the whole-group overload.
        delGroupContact(groupId, patientId);

        // Checked after the delete, so the link just removed no longer counts.
        boolean patientsIsExist = queryPatientExistGroup(patientId);
        if (!patientsIsExist) {
            ContactsPatientsSqlManager.delPatientOfGroup(patientId);
        }

    }

    /**
     * 单个删除
     *
     * @param groupId
     * @param patientsid
     */
    private static int delGroupContact(String groupId, String patientsid) {
        // Returns the number of rows deleted, 0 when that link does not exist.
        int result = -1;
        String whereClause = " groupId=? and patientsid=? and doctorid=? ";
        String[] whereArgs = {groupId, patientsid, UserManager.getInstance().getSaveID()};
        result = getInstance().sqliteDB().delete("groupcontacts", whereClause, whereArgs);
        return result;
    }

    /**
     * 查询此患者存不存在任何分组中
     *
     * @param patientsId
     */
    private static boolean queryPatientExistGroup(String patientsId) {
        // Any row for the patient under the saved doctor counts, whatever its deleteFlag. A null
        // cursor or an exception gives false, which lets the callers remove the patient.
        boolean exist = false;
        Cursor cursor = null;
        try {
            cursor = getInstance().sqliteDB().query("groupcontacts", null, "patientsid = ? and doctorid = ?", new String[]{patientsId, UserManager.getInstance().getSaveID()}, null, null, null);

            if (cursor == null) {
                return exist;
            }
            int count = cursor.getCount();
            if (count > 0) {
                exist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return exist;
    }

    /**
     * 查询当前分组的创建者的id
     *
     * @param groupId
     * @param patient
     */
    public static String getFromDoctorId(String groupId, String patient) {
        // Returns "" when no row matches. With several matching rows, the loop keeps the last
        // row's value; a NULL column yields null.
        String fromDoctorId = "";
        Cursor cursor = null;
        try {
            cursor = getInstance().sqliteDB().query("groupcontacts", null, "groupId = ? and patientsid = ? and doctorid = ?", new String[]{groupId, patient, UserManager.getInstance().getSaveID()}, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        fromDoctorId = cursor.getString(cursor.getColumnIndex("fromDoctorId"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return fromDoctorId;
    }

    /**
     * Releases the current manager's database resources, then clears the singleton so the next
     * call builds a fresh one.
     */
    public static void reset() {
        getInstance().release();
        sInstance = null;
    }

}
