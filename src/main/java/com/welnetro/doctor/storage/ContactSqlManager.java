/*
 * Writes and reads doctor contacts in the contacts table, keyed by contact id and by the logged-in
 * doctor's id from UserManager. Rows with a null groupid are plain contacts and rows with a group
 * id are group contacts, and the two existence checks query those sets apart. insertGroupContact
 * maps a GroupECContacts into column values and tries updatecontact2 before inserting, while
 * getContactsAddNewContact copies selected rows over to ContactsPatientsSqlManager. One lazily
 * built instance serves every query until reset.
 */
package com.welnetro.doctor.storage;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.contact.bean.GroupECContacts;
import com.welnetro.doctor.ui.user.UserManager;

/**
 * 联系人表操作类
 */
public class ContactSqlManager extends AbstractSQLManager {

    /**
     * Shared by all static methods; created under the class lock by getInstance and cleared by
     * reset.
     */
    private static ContactSqlManager sInstance;

    private static synchronized ContactSqlManager getInstance() {
        if (sInstance == null) {
            sInstance = new ContactSqlManager();
        }

        return sInstance;
    }

    /**
     * 添加跟团患者，已存在时更新；GroupID为空时不处理，返回0
     */
    private static long insertGroupContact(GroupECContacts contacts) {

        ContentValues values = null;
        long rowId = 0;

        // Returns -1 when the object, patient id or contact id is missing, and 0 when the group id
        // is empty (nothing is written). Otherwise it returns the updated-row count or the new row
        // id.
        if (contacts == null || TextUtils.isEmpty(contacts.getPatientsId())
                || TextUtils.isEmpty(contacts.getContactid())) {

            rowId = -1;
        } else if (!StringUtils.isEmpty(contacts.getGroupId())) {
            values = new ContentValues();

            // 医生id
            values.put("doctorid", contacts.getDoctorId());

            // 团id
            values.put("groupid", contacts.getGroupId());
            values.put("username", contacts.getNickname());
            // The head image URL is stored in the remark column; getContactsAddNewContact reads it
            // back from there as headurl.
            values.put("remark", contacts.getHeadurl());
            // 是否显示到联系人列表
            values.put("showInContacts", contacts.getShowInContacts());
            // 病友id
            values.put("patientsid", contacts.getPatientsId());
            values.put("phone", contacts.getPhone());
            values.put("deleteFlag", contacts.getDelectFalg());
            // 用户id
            values.put("contact_id", contacts.getContactid());

            values.put("wechatid", contacts.getWechatid());

            values.put("rlGroupId", contacts.getRlGroupId());
            // 患者备注
            values.put("patientRemark", contacts.getOwnRemark());

            // The existence check ignores groupId and patientsid, while updatecontact2 also
            // filters by patientsid. A contact found here under another patientsid updates 0 rows
            // and is then inserted.
            if (isExitGroupEcontact(contacts.getContactid(), contacts.getGroupId())) {

                // When the update hits a row, the returned value is its count of changed rows
                // rather than a row id.
                rowId = updatecontact2(contacts, values);
                if (rowId == 0) {
                    rowId = getInstance().sqliteDB().insert("contacts", null, values);
                }
            } else {
                rowId = getInstance().sqliteDB().insert("contacts", null, values);
            }

        }
        return rowId;
    }

    /**
     * 根据用户ID 判断当前联系人是否存在，
     * 
     * @param voip
     * @return 存在true,不存在 false
     */
    private static boolean isExitEcontact(String voip) {

        // Only ungrouped rows count: groupid must be null and the doctor must be the logged-in
        // one.
        String sql = "select * from contacts where contact_id =? and doctorid=? and groupid is null";
        String[] args = { String.valueOf(voip), String.valueOf(UserManager.getInstance().getSaveID()) };

        Cursor cursor = null;

        try {

            cursor = getInstance().sqliteDB().rawQuery(sql, args);

            if (cursor == null) {
                return false;
            }

            int count = cursor.getCount();

            if (count > 0) {

                return true;
            }

        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 根据用户ID 判断跟团当前联系人是否存在，
     * 
     * @param voip
     * @return 存在true,不存在 false
     */
    private static boolean isExitGroupEcontact(String voip, String groupId) {

        // Counterpart of isExitEcontact for grouped rows: the contact must belong to the logged-in
        // doctor and carry a non-null groupid. An exception is printed and gives false.
        String sql = "select * from contacts where contact_id =? and doctorid=? and groupid is not null";
        String[] args = { String.valueOf(voip), String.valueOf(UserManager.getInstance().getSaveID()) };

        Cursor cursor = null;

        try {

            cursor = getInstance().sqliteDB().rawQuery(sql, args);

            if (cursor == null) {
                return false;
            }

            int count = cursor.getCount();

            if (count > 0) {

                return true;
            }

        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    @SuppressLint("DefaultLocale")
    public static void getContactsAddNewContact() {
        Cursor cursor = null;

        // Picks rows whose doctorid is the literal groupMember, rows of the logged-in doctor with
        // username 小一, and rows with no doctorid.
        String sql = "select * from contacts where " +
                " doctorid='groupMember' or (doctorid=?" +
                " and username='小一') or doctorid is null ";
        try {
            cursor = getInstance().sqliteDB().rawQuery(sql,
                    new String[] { String.valueOf(UserManager.getInstance().getSaveID()) });

            // Each row becomes an ECContacts with contact id, nickname, head URL, phone and
            // patient id, and is handed to ContactsPatientsSqlManager.insertContact one by one. An
            // exception is printed and stops the copy, leaving the earlier rows already passed on.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex("contact_id"));
                    ECContacts contact = new ECContacts(id);
                    String nickName = cursor.getString(cursor.getColumnIndex("username"));
                    contact.setNickname(nickName);
                    // 头像
                    contact.setHeadurl(cursor.getString(cursor.getColumnIndex("remark")));
                    contact.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                    contact.setPatientsId(cursor.getString(cursor.getColumnIndex("patientsid")));
                    String doctorId = cursor.getString(cursor.getColumnIndex("doctorid"));

                    // doctorId为空时视为团成员
                    if (StringUtils.isEmpty(doctorId)) {
                        contact.setDoctorId("groupMember");
                    } else {
                        contact.setDoctorId(cursor.getString(cursor.getColumnIndex("doctorid")));
                    }
                    ContactsPatientsSqlManager.insertContact(contact);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 更新跟团联系人
     */
    private static int updatecontact2(GroupECContacts contacts, ContentValues values) {
        // Returns -1 without touching the table when the contact or its group id is missing.
        if (contacts == null || TextUtils.isEmpty(contacts.getGroupId())) {
            return -1;
        }
        // Matches on contact id, patient id and logged-in doctor among grouped rows; the return is
        // the number of rows changed.
        String whereClause = "  contact_id=? and patientsid=? and doctorid=? and groupid IS NOT NULL";

        String[] tempStr = { contacts.getContactid(),
                contacts.getPatientsId(), UserManager.getInstance().getSaveID() };
        int count = getInstance().sqliteDB()
                .update("contacts", values, whereClause, tempStr);
        return count;
    }

    /**
     * 重置
     */
    public static void reset() {
        // Releases the current instance and clears the field so the next call creates a new one.
        getInstance().release();
        sInstance = null;
    }
}
