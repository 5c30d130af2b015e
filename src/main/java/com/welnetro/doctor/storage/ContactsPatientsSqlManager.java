/*
 * Keeps local contact and patient rows in SQLite. It inserts or updates ECContacts and
 * GroupECContacts in contacts_patients, copies lists into contacts_patients2, and reads rows back
 * as ECContacts lists, single contacts, or name and remark lists. A row with a null groupid is one
 * doctor's personal contact, and a row with a groupid is a group-member entry; most queries split
 * on that column. Every call reaches the database through one lazily created instance whose
 * sqliteDB handle comes from AbstractSQLManager, and reset drops that instance. Many queries
 * filter on UserManager.getSaveID(), so they depend on that id being set first.
 */
package com.welnetro.doctor.storage;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.core.ClientUser;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.contact.bean.GroupECContacts;
import com.welnetro.doctor.ui.contact.wight.ChineseToEnglish;
import com.welnetro.doctor.ui.manager.CCPAppManager;
import com.welnetro.doctor.ui.user.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Only static methods are exposed; the single instance exists to reach the database handle
 * inherited from AbstractSQLManager.
 */
public class ContactsPatientsSqlManager extends AbstractSQLManager {

	/**
	 * Null until the first getInstance call, and null again after reset.
	 */
	private static ContactsPatientsSqlManager sInstance;
	
	/**
	 * Synchronized on the class so two threads cannot each build an instance; the same object is
	 * returned until reset clears the field.
	 */
	private synchronized static ContactsPatientsSqlManager getInstance() {
		if (sInstance == null) {
            sInstance = new ContactsPatientsSqlManager();
        }
        return sInstance;
	}
	
	/**
	 * Runs each contact through insertContact and keeps every result that is not -1. On the update
	 * path that result is a count of updated rows, not a row id. An exception ends the loop and
	 * the ids gathered so far are returned; a null list throws inside the try and yields an empty
	 * list.
	 */
	public static ArrayList<Long> insertContacts(List<ECContacts> persons) {
		ArrayList<Long> _ids = new ArrayList<Long>();
        try {
            for (ECContacts p : persons) {
                long _id = insertContact(p);
                if(_id != -1)
                    _ids.add(_id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _ids;
	}

	/**
	 * 删除全部数据
	 * @return
	 */
	public static int delAllData(){
		// A null where clause makes SQLite delete every row of contacts_patients2; the count of
		// deleted rows is returned.
		return getInstance().sqliteDB().delete(
				"contacts_patients2", null, null);
	}
	
	/**
	 * Same loop as insertContacts, but it goes through insertContact2. Each call therefore appends
	 * one row per contact that has a contact id, and nothing looks for an existing row first.
	 */
	public static ArrayList<Long> insertContacts2(List<ECContacts> persons){
		ArrayList<Long> _ids = new ArrayList<>();
		try {
			for (ECContacts p:persons){
				long _id = insertContact2(p);
				if (_id != -1){
					_ids.add(_id);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _ids;
	}
	
	/**
	 * Holds the class lock for the whole batch, so it cannot interleave with insertContact or
	 * getSortedContacts. insertGroupContact returns 0 for an entry without a group id, and that 0
	 * is kept because only -1 is filtered out.
	 */
	public synchronized static ArrayList<Long> insertGroupContacts(List<GroupECContacts> persons) {
		ArrayList<Long> _ids = new ArrayList<Long>();
        try {
            for (GroupECContacts p : persons) {
                long _id = insertGroupContact(p);
                if(_id != -1)
                    _ids.add(_id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _ids;
	}
	
	
	/**
	 * 插入一条数据库
	 * @param p 准备插入数据库的数据
	 */
	public synchronized static long insertContact(ECContacts p) {
		// A null contact or an empty contact id is rejected before any query runs.
		if(p == null || TextUtils.isEmpty(p.getContactid())) {
            return -1;
        }
		// Runs before the insert-or-update choice and rewrites username and remark on every
		// existing row of this contact and patient id, both personal and group.
		updatePatientDetailMsg(p);
		// A non-empty group id selects the group-row path. Otherwise the personal row keyed by
		// contact id and the contact's own doctor id is used.
		if(!StringUtils.isEmpty(p.getGroupId())){
			
			if(isExitGroupEcontact(p.getContactid(), p.getGroupId())) {//如果数据库已经存在这条联系人，不需要插入；
	            // The group row is matched by contact id, patient id and the saved id. If none of
	            // them matches, 0 comes back and nothing is inserted.
	            return updatGroupEcontact(p);
	        }
			// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
			return getInstance().sqliteDB().insert("contacts_patients", null, p.buildContentValues());//联系人表
			 
		}else{
			// On this path the doctor id comes from the contact object, not from UserManager.
			if(isExitEcontact(p.getContactid(), p.getDoctorId()))
	            return updatecontact(p);
			
			return getInstance().sqliteDB().insert("contacts_patients", null, p.buildContentValues());
		}
	}
	
	/**
	 * 把联系人插入到另一张表里
	 * @param p
	 * @return
	 */
	public synchronized static long insertContact2(ECContacts p){
		// Unlike insertContact, this does no detail refresh and no existence check. Both branches
		// write the same values to contacts_patients2.
		if(p == null || TextUtils.isEmpty(p.getContactid())) {
			return -1;
		}
		if(!StringUtils.isEmpty(p.getGroupId())){
			return getInstance().sqliteDB().insert("contacts_patients2", null, p.buildContentValues());//联系人表
				 
		}else{
			return getInstance().sqliteDB().insert("contacts_patients2", null, p.buildContentValues());
		}
	}
	
	/**
	 * 插入一条数据，group
	 * @param p 准备插入数据库的数据
	 */
	private static long insertGroupContact(GroupECContacts p) {
		// Both the patient id and the contact id are required and either one missing gives -1; a
		// missing group id further down gives 0 instead.
		if(p == null || TextUtils.isEmpty(p.getPatientsId()) || TextUtils.isEmpty(p.getContactid())) {
            return -1;
        }
		if(!StringUtils.isEmpty(p.getGroupId())){

			updatePatientDetailMsg(p);
		
			// The values are built by hand from GroupECContacts. The nickname goes to username,
			// the head url to remark, getDelectFalg to deleteFlag and getOwnRemark to
			// patientRemark, which is the same mapping the readers below use in reverse.
			ContentValues values = new ContentValues();
			values.put("doctorid", p.getDoctorId());
			values.put("groupid", p.getGroupId());
			values.put("username", p.getNickname());
			values.put("remark", p.getHeadurl());
			values.put("showInContacts", p.getShowInContacts());
	    	values.put("patientsid", p.getPatientsId());
	    	values.put("phone", p.getPhone());
	    	values.put("deleteFlag",p.getDelectFalg());
	    	values.put("contact_id", p.getContactid());// 联系人voip
	    	values.put("wechatid", p.getWechatid());
	    	values.put("rlGroupId", p.getRlGroupId());
	    	values.put("patientRemark", p.getOwnRemark());
	    	
	        // If this contact already has a group row for the signed-in doctor, only that row is
	        // updated with the same values instead of a new row being added; a row under another
	        // patient id updates nothing, and the contact is then inserted.
	        if(isExitGroupEcontact(p.getContactid(), p.getGroupId())) {//如果数据库已经存在这条联系人，不需要插入；
	            int lines = updatecontact2(p, values);
	            if (lines != 0) {
	                return lines;
	            }
	        }
			
	        // Returns the new row id, or -1 if SQLite rejects the row.
	        return getInstance().sqliteDB().insert("contacts_patients", null, values);//联系人表
		}else{
			 // With no group id nothing is written.
			 return 0;
		}
	}

	/**
	 * Changes only rows that already exist for this contact and patient pair. It returns the
	 * number of rows updated, 0 when no row exists and -1 for missing input. An empty head url
	 * leaves the stored remark as it is.
	 */
	public static long updatePatientDetailMsg(ECContacts p) {
		if(p == null || TextUtils.isEmpty(p.getContactid())) {
			return -1;
		}
		if(isHasEcontact(p.getContactid(), p.getPatientsId())){
			// The match ignores doctor and group, so personal and group copies of the pair all
			// change together.
			final String selection = " contact_id=? and patientsid=?";
			final String[] selectionArgs = new String[] {p.getContactid(), p.getPatientsId()};
			ContentValues values = new ContentValues();
			values.put("username", p.getNickname());
			if(!TextUtils.isEmpty(p.getHeadurl()))
				values.put("remark", p.getHeadurl());
			return getInstance().sqliteDB().update("contacts_patients",
					values, selection, selectionArgs);
		}
		return 0;
	}
	/**
	 * Works like the ECContacts overload, except that remark is always written, even when the head
	 * url is empty or null.
	 */
	public static long updatePatientDetailMsg(GroupECContacts p) {
		if(p == null || TextUtils.isEmpty(p.getContactid())) {
            return -1;
        }
		if(isHasEcontact(p.getContactid(), p.getPatientsId())){
			final String selection = " contact_id=? and patientsid=?";
			final String[] selectionArgs = new String[] {p.getContactid(), p.getPatientsId()};
			ContentValues values = new ContentValues();
			values.put("username", p.getNickname());
			values.put("remark", p.getHeadurl());
			return getInstance().sqliteDB().update("contacts_patients",
					values, selection, selectionArgs);
		}
		return 0;
	}
	
	/**
	 * Unlike the private GroupECContacts overload, an existing row returns 0 with no update, and
	 * the values come from buildContentValues. A missing patient or contact id gives -1.
	 */
	public static long insertGroupContact(ECContacts p) {
		if(p != null && !TextUtils.isEmpty(p.getPatientsId()) && !TextUtils.isEmpty(p.getContactid())) {
			// True when the saved id has any group row for this contact, whatever its group.
			if(isExitGroupEcontact(p.getContactid(), p.getGroupId())) {//如果数据库已经存在这条联系人，不需要插入；
	            return 0;
	        }
			ContentValues values = p.buildContentValues();
					
			return getInstance().sqliteDB().insert("contacts_patients", null, values);
		}else {
			return -1;
		}
	}

    /**
     * With isNeed true, only rows whose doctorid column holds the literal text 'groupMember'
     * count; otherwise any row with this contact id counts. A query error is printed and reported
     * as false.
     */
    public static boolean isExistence(String contactid,boolean isNeed){  
    	String sql ;
    	if(isNeed){
    		sql ="select * from contacts_patients where contact_id =? and doctorid='groupMember'";
    	}else{
    		sql ="select * from contacts_patients where contact_id =?";
    	}
		Cursor cursor = null;
		try {
			// String.valueOf turns a null contactid into the text "null", so that literal is what
			// gets looked up.
			cursor = getInstance().sqliteDB().rawQuery(sql,new String[] {String.valueOf(contactid)});
			if(cursor == null) {
				return false;
			}
			final int count = cursor.getCount();
			if(count > 0) {
				return true;
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return false;
    }

    /** 判定这个联系人是否存在 */
	public static boolean isExitEcontact(String voip,String doctorid) {
		final String selection = "select * from contacts_patients where contact_id =? and doctorid=? and groupid is null";
		Cursor cursor = null;
		try {
			cursor = getInstance().sqliteDB().rawQuery(selection,
					new String[] {String.valueOf(voip), String.valueOf(doctorid)});
			if(cursor == null) {
				return false;
			}
			final int count = cursor.getCount();
			if(count > 0) {
				return true;
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return false;
	}
	
	/**是否有这个病人 */
	public static boolean isHasEcontact(String voip,String patientId) {
		final String selection = "select * from contacts_patients where contact_id =? and patientsid=?";
		Cursor cursor = null;
		try {
			cursor = getInstance().sqliteDB().rawQuery(selection,
					new String[] {String.valueOf(voip), String.valueOf(patientId)});
			if(cursor == null) {
				return false;
			}
			final int count = cursor.getCount();
			if(count > 0) {
				return true;
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return false;
	}
	/**是否是好友 */
	public static boolean isWhetheFriends(String voip) {
		final String selection = "select * from contacts_patients where contact_id =? and doctorid=?"
				+ " and groupid is null and deleteFlag='0'";
		Cursor cursor = null;
		try {
			cursor = getInstance().sqliteDB().rawQuery(selection,
					new String[] {String.valueOf(voip), String.valueOf(UserManager.getInstance().getSaveID())});
			if(cursor == null) {
				return false;
			}
			final int count = cursor.getCount();
			if(count > 0) {
				return true;
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	/** 判定这个联系人是否存在 */
	private static boolean isExitGroupEcontact(String voip,String groupid) {
		final String selection = "select * from contacts_patients where contact_id =? and doctorid=? and groupid is not null";
		Cursor cursor = null;
		try {
			cursor = getInstance().sqliteDB().rawQuery(selection,
					new String[] {String.valueOf(voip), String.valueOf(UserManager.getInstance().getSaveID())});
			if(cursor == null) {
				return false;
			}
			final int count = cursor.getCount();
			if(count > 0) {
				return true;
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return false;
	}
	/**
	 * 根据所有联系人，获取群联系人名字
	 * @param contactId 群联系人成员的ID
	 * @return 名字列表
	 */
	public static ArrayList<String> getContactName(final String[] contactId) {
		ArrayList<String> conatcMember = null;
		Cursor cursor = null;
		try {
			String sql = "select username from contacts_patients where contact_id in ";
			StringBuilder sb = new StringBuilder("(");
			String[] selectionArgs = new String[contactId.length];
	        for(int i = 0; i < contactId.length; i++) {
	        	sb.append("?");
	        	selectionArgs[i] = String.valueOf(contactId[i]);
	            if(i != contactId.length -1) {
	            	sb.append(",");
	            }
	        }
	        sb.append(")");
			cursor = getInstance().sqliteDB().rawQuery(sql + sb.toString(), selectionArgs);
			if(cursor != null && cursor.getCount() > 0) {
				conatcMember = new ArrayList<>();
				// A username equal to the current client user's id is skipped. When no client user
				// is known, every name is kept.
				ClientUser clientUser = CCPAppManager.getClientUser();
				while (cursor.moveToNext()) {
					if(clientUser == null || !clientUser.getUserId().equals(cursor.getString(0))){
						conatcMember.add(cursor.getString(0));
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return conatcMember;
	}
	/**
	 * 根据所有联系人，获取群联系人备注
	 * @param contactId 群联系人成员的ID
	 * @return 备注列表
	 */
	public static ArrayList<String> getContactRemark(final String[] contactId) {
		ArrayList<String> conatcMember = null;
		Cursor cursor = null;
		try {
			String sql = "select remark from contacts_patients where contact_id in ";
			StringBuilder sb = new StringBuilder("(");
			String[] selectionArgs = new String[contactId.length];
			for(int i = 0; i < contactId.length; i++) {
				sb.append("?");
				selectionArgs[i] = String.valueOf(contactId[i]);
				if(i != contactId.length -1) {
					sb.append(",");
				}
			}
			sb.append(")");
			cursor = getInstance().sqliteDB().rawQuery(sql + sb.toString(), selectionArgs);
			if(cursor != null && cursor.getCount() > 0) {
				conatcMember = new ArrayList<>();
				while (cursor.moveToNext()) {
					conatcMember.add(cursor.getString(0));
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return conatcMember;
	}

	/**
	 * 获取表的中个人的联系人
	 * @return
	 */
	public static ArrayList<ECContacts> getPersonalContacts() {
		String doctorid = UserManager.getInstance().getSaveID();
		final String selection = "select * from contacts_patients where doctorid = ? and  deleteFlag = '0' and groupid IS NULL";
		return getSortedContacts(selection, new String[] {String.valueOf(doctorid)});
	}
	
	/**
	 * Reads every row of contacts_patients2 with no filter and no bound arguments.
	 */
	public static ArrayList<ECContacts> getPersonalContacts2(){
		final String selection = "select * from contacts_patients2";
		return getSortedContacts(selection);
	}
	
	//融合的逻辑
	public static ArrayList<ECContacts> getContacts(String doctorid){
		final String selection = "select doctorid,patientRemark,name,groupid,patientsid,username,contact_id,remark,phone,"
				+ "birthday,sex,tumorType,identity,type,city,wechatid ,cancerTypeName from contacts_patients "
				+ " where doctorid=? and groupid IS NULL and  deleteFlag = '0'"
				+ " union  all "
				+ "select c.doctorid,c.patientRemark,g.name,g.groupid,c.patientsid,c.username ,c.contact_id,c.remark,"
				+ "c.phone,c.birthday,c.sex,c.tumorType,c.identity,c.type,c.city,c.wechatid,c.cancerTypeName "
				+ " from groups_new as g,contacts_patients as c ,groupcontacts as gs"
				+ " where c.patientsid=gs.patientsid and g.doctorid=? and c.doctorid=? and gs.doctorid=?"
				+ " and gs.deleteFlag = '0' and g.showInContacts='1' and gs.groupId=g.groupid"
				+ " and c.groupid IS not NULL and c.contact_id IS NOT NULL GROUP BY c.contact_id,g.groupid";
		// String.valueOf turns a null doctorid into the text "null", and that text is bound to
		// every placeholder.
		final String doctor = String.valueOf(doctorid);
		return  getSortedContacts(selection, new String[] {doctor, doctor, doctor, doctor});
	}
	
	/**
	 * Get Sorted Contacts
	 * @param sql
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	synchronized public static ArrayList<ECContacts> getSortedContacts(String sql) {
		return getSortedContacts(sql, null);
	}

	/**
	 * Runs any query whose result has the columns read below, looking each one up by name. It
	 * returns null for a null sql or an empty result. An exception is printed, and the list built
	 * so far is returned, so a failure on the first row gives an empty list rather than null.
	 */
	@SuppressLint("DefaultLocale")
	synchronized private static ArrayList<ECContacts> getSortedContacts(String sql, String[] selectionArgs) {
		if(sql == null) {
			return null;
		}
		Cursor cursor = null;
		ArrayList<ECContacts> conatc = null;
		try {
			cursor = getInstance().sqliteDB().rawQuery(sql, selectionArgs);
			if(cursor != null && cursor.getCount() > 0) {
				conatc = new ArrayList<ECContacts>();
				while (cursor.moveToNext()) {
						String contactid = cursor.getString(cursor.getColumnIndex("contact_id"));
						// Rows carrying the fixed group-chat contact id are skipped, so that entry
						// never appears as a person.
						if("ec_group@yuntongxun.com".equals(contactid)){//群聊
							continue;
						}
						
						ECContacts p = new ECContacts(contactid);
						String name = cursor.getString(cursor.getColumnIndex("username"));
						p.setNickname(name);
						p.setHeadurl(cursor.getString(cursor.getColumnIndex("remark")));
						p.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
						p.setPatientsId(cursor.getString(cursor.getColumnIndex("patientsid")));
						p.setType(cursor.getInt(cursor.getColumnIndex("type")));
						p.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
						p.setSex(cursor.getString(cursor.getColumnIndex("sex")));
						p.setTumorType(cursor.getString(cursor.getColumnIndex("tumorType")));
						p.setCancerTypeName(cursor.getString(cursor.getColumnIndex("cancerTypeName")));
						p.setIdentity(cursor.getString(cursor.getColumnIndex("identity")));
						p.setOwnRemark(cursor.getString(cursor.getColumnIndex("patientRemark")));
						p.setCity(cursor.getString(cursor.getColumnIndex("city")));
						p.setWechatid(cursor.getString(cursor.getColumnIndex("wechatid")));
						
						
						// For the personal half of getContacts this is null, which is how callers
						// can tell the two halves apart.
						p.setGroupId(cursor.getString(cursor
								.getColumnIndex("groupid")));
						
						
						p.setDoctorId(cursor.getString(cursor.getColumnIndex("doctorid")));
						
						// In the group half of getContacts, the name column holds the group's name
						// from groups_new.
						p.setGroupName(cursor.getString(cursor.getColumnIndex("name")));
						// The sort letter is derived from username, the same value just set as the
						// nickname.
						shouZiMuEdit(p, name);
						conatc.add(p);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return conatc;
	}
	/**
	 * 生成拼音字母
	 * @param p
	 * @param name
	 */
	private static void shouZiMuEdit(ECContacts p, String name) {
		String pinyin = ChineseToEnglish.getPingYin(name);
		String sortString = "";
		if(pinyin != null && pinyin.length() > 0) {
			 sortString = pinyin.substring(0, 1).toUpperCase();
		}
		// 正则表达式，判断首字母是否是英文字母
		// TODO:数字都会显示到#中，可以加上0-9
		if (sortString.matches("[A-Z]")) {
			p.setSortLetters(sortString.toUpperCase());
		} else {
			p.setSortLetters("#");
		}
	}
	/**
	 * 获取表的中个人的联系人
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public static ArrayList<ECContacts> getContactsFriend() {
		Cursor cursor = null;
		ArrayList<ECContacts> conatc = null;
		try {
			final String selection = "doctorid = ?  and  deleteFlag <> '1' and groupid IS NULL";
			String orderBy = " username asc";
			cursor = getInstance().sqliteDB().query(
					"contacts_patients",  //表名
					null,   //列名
					selection,  //where
					new String[]{UserManager.getInstance().getSaveID()}, //selectionArgs  
					null,   //group by
					null,   //having
					orderBy,    //order by
					null);  //limit
			if(cursor != null && cursor.getCount() > 0) {
				conatc = new ArrayList<ECContacts>();
				while (cursor.moveToNext()) {
					String contactid = cursor.getString(cursor.getColumnIndex("contact_id"));
					if("ec_group@yuntongxun.com".equals(contactid)){//群聊
						continue;
					}
					
					ECContacts p = new ECContacts(contactid);
					String remark = cursor.getString(cursor.getColumnIndex("remark"));
					p.setNickname(cursor.getString(cursor.getColumnIndex("username")));
					p.setHeadurl(remark);
					p.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
					p.setPatientsId(cursor.getString(cursor.getColumnIndex("patientsid")));
					p.setType(cursor.getInt(cursor.getColumnIndex("type")));
					// updateTime is read as a long and copied onto the contact unchanged.
					p.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
					p.setRelationStatus(cursor.getString(cursor.getColumnIndex("deleteFlag")));
					p.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
					p.setSex(cursor.getString(cursor.getColumnIndex("sex")));
					p.setTumorType(cursor.getString(cursor.getColumnIndex("tumorType")));
					p.setCancerTypeName(cursor.getString(cursor.getColumnIndex("cancerTypeName")));
					p.setIdentity(cursor.getString(cursor.getColumnIndex("identity")));
					p.setOwnRemark(cursor.getString(cursor.getColumnIndex("patientRemark")));// 本人对这个病人的备注
					p.setCity(cursor.getString(cursor.getColumnIndex("city")));
					p.setWechatid(cursor.getString(cursor.getColumnIndex("wechatid")));
					
					p.setGroupId(cursor.getString(cursor
							.getColumnIndex("groupid")));
					
					
					p.setDoctorId(cursor.getString(cursor.getColumnIndex("doctorid")));
					
					p.setGroupName(cursor.getString(cursor.getColumnIndex("name")));
					
					// showInContacts is filled only here, not by getSortedContacts or getContact.
					p.setShowInContacts(cursor.getString(cursor
							.getColumnIndex("showInContacts")));
					conatc.add(p);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return conatc;
	}
	
	/**
	 * 根据contactId 获取一个联系人
	 * @param contactId
	 * @return ECContacts
	 */
	public static ECContacts getContact(final String contactId) {
		if(TextUtils.isEmpty(contactId)) {
			return null;
		}
		Cursor cursor = null;//便于finally中执行关闭工作。
		ECContacts p = null;
		try {
			// The projection omits name, groupid and doctorid, so the group name, group id and
			// doctor id stay unset on the result.
			cursor = getInstance().sqliteDB().query(
					"contacts_patients",  //表名
					new String[] {"ID","username", "contact_id", "remark", "phone"
							,"birthday","sex"
							,"tumorType"
							,"identity"
							,"patientsid","type","deleteFlag","updateTime","patientRemark", "city","cancerTypeName", "wechatid"},   //列名
					"contact_id=? and doctorid=?",  //where
					new String[] {contactId,UserManager.getInstance().getSaveID()}, //selectionArgs  about where
					null,   //group by
					null,   //having
					null,    //order by
					null);  //limit
			if(cursor != null && cursor.getCount() > 0) {
				while(cursor.moveToNext()) {
					p = new ECContacts(cursor.getString(cursor
							.getColumnIndex("contact_id")));
					p.setNickname(cursor.getString(cursor
							.getColumnIndex("username")));
					p.setHeadurl(cursor.getString(cursor
							.getColumnIndex("remark")));
					p.setPatientsId(cursor.getString(cursor
							.getColumnIndex("patientsid")));
					 p.setType(cursor.getInt(cursor
					 .getColumnIndex("type")));
					p.setPhone(cursor.getString(cursor
							.getColumnIndex("phone")));
					p.setUpdateTime(cursor.getLong(cursor
							.getColumnIndex("updateTime")));
					p.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
					p.setSex(cursor.getString(cursor.getColumnIndex("sex")));
					p.setTumorType(cursor.getString(cursor.getColumnIndex("tumorType")));
					p.setCancerTypeName(cursor.getString(cursor.getColumnIndex("cancerTypeName")));
					p.setIdentity(cursor.getString(cursor.getColumnIndex("identity")));
					
					p.setOwnRemark(cursor.getString(cursor.getColumnIndex("patientRemark")));// 本人对这个病人的备注

					p.setCity(cursor.getString(cursor.getColumnIndex("city")));
					
					p.setWechatid(cursor.getString(cursor.getColumnIndex("wechatid")));
					p.setRelationStatus(cursor.getString(cursor
							.getColumnIndex("deleteFlag")));
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			p = null;
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return p;
	}
	/**
	 * 根据contactId 获取一个联系人
	 * @param contactId
	 * @return ECContacts
	 */
	public static ECContacts getContactSetPhoto(final String contactId) {
		if(TextUtils.isEmpty(contactId)) {
			return null;
		}
		Cursor cursor = null;//便于finally中执行关闭工作。
		ECContacts p = null;
		String sql = "select * from contacts_patients where contact_id=?";
		try {
			cursor = getInstance().sqliteDB().rawQuery(sql,new String[] {contactId});
			if(cursor != null && cursor.getCount() > 0) {
				while(cursor.moveToNext()) {
					p = new ECContacts(cursor.getString(cursor
							.getColumnIndex("contact_id")));
					p.setNickname(cursor.getString(cursor
							.getColumnIndex("username")));
					p.setHeadurl(cursor.getString(cursor
							.getColumnIndex("remark")));
					p.setPatientsId(cursor.getString(cursor
							.getColumnIndex("patientsid")));
					 p.setType(cursor.getInt(cursor
					 .getColumnIndex("type")));
					p.setPhone(cursor.getString(cursor
							.getColumnIndex("phone")));
					p.setUpdateTime(cursor.getLong(cursor
							.getColumnIndex("updateTime")));
					p.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
					p.setSex(cursor.getString(cursor.getColumnIndex("sex")));
					p.setTumorType(cursor.getString(cursor.getColumnIndex("tumorType")));
					p.setCancerTypeName(cursor.getString(cursor.getColumnIndex("cancerTypeName")));
					p.setIdentity(cursor.getString(cursor.getColumnIndex("identity")));
					
					p.setOwnRemark(cursor.getString(cursor.getColumnIndex("patientRemark")));// 本人对这个病人的备注

					p.setCity(cursor.getString(cursor.getColumnIndex("city")));
					p.setDoctorId(cursor.getString(cursor.getColumnIndex("doctorid")));
					p.setWechatid(cursor.getString(cursor.getColumnIndex("wechatid")));
					p.setRelationStatus(cursor.getString(cursor
							.getColumnIndex("deleteFlag")));
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			p = null;
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return p;
	}

	/**
	 * Overwrites the personal row for the contact's own doctor id with all of buildContentValues.
	 * It returns the number of rows changed, or -1 for missing input.
	 */
	private static int updatecontact(ECContacts p) {
		int lines = -1;
		if(p == null || TextUtils.isEmpty(p.getContactid())) {
            return lines;
        }
		final String selection = " contact_id=? and doctorid=? and groupid is null";
		final String[] selectionArgs = new String[] {p.getContactid(),p.getDoctorId()};
		lines = getInstance().sqliteDB().update("contacts_patients", 
				p.buildContentValues(), selection, selectionArgs);
        return lines;
    }

	/**
	 * Matches group rows by contact id, patient id and saved id. Every group row of that triple
	 * receives the same values, and a count of 0 means nothing matched.
	 */
	private static int updatGroupEcontact(final ECContacts p) {
		int lines = -1;
		if(p == null || TextUtils.isEmpty(p.getContactid())) {
            return lines;
        }
		final String selection = " contact_id=? and patientsid=? and doctorid=? and groupid is not null ";
		final String[] selectionArgs = new String[] {p.getContactid(),p.getPatientsId(),UserManager.getInstance().getSaveID()};
		lines = getInstance().sqliteDB().update("contacts_patients", 
				p.buildContentValues(), selection, selectionArgs);
        return lines;
	}
	/**
	 * Guards on the group id rather than the contact id, then applies the values the caller
	 * already built.
	 */
	private static int updatecontact2(final GroupECContacts p,ContentValues values) {
		int lines = -1;
		if(p == null || TextUtils.isEmpty(p.getGroupId())) {
            return lines;
        }
		final String selection = "  contact_id=? and patientsid=? and doctorid=? and groupid IS NOT NULL";
		final String[] selectionArgs = new String[] {
				p.getContactid(),p.getPatientsId(),
				UserManager.getInstance().getSaveID()};
		lines = getInstance().sqliteDB().update("contacts_patients", 
				values, selection, selectionArgs);
        return lines;
	}
	   /**
     * 更新自己信息
     * @param p {@link ECContacts} 准备更新的联系人
     * @return 更新结果：-1：失败；0：无更新；>0 有更新；
     */
    public static int updatecontactSelf(ECContacts p) {
		int lines = -1;
		if(p == null || TextUtils.isEmpty(p.getContactid())) {
            return lines;
        }
		final String selection = " contact_id=? ";
		final String[] selectionArgs = new String[] {p.getContactid()};
		lines = getInstance().sqliteDB().update("contacts_patients", 
				p.buildContentValues(), selection, selectionArgs);
        return lines;
    }
    
	/**
	 * 更新本人对一个病人的备注
	 * 
	 * @param patientsIds
	 *            病人Id
	 * @param remark
	 *            备注
	 * @return
	 */
	public static int updateRamark(final String patientsIds,
				final String remark) {
		int lines = -1;

		final String selection = " patientsid = ? and groupid IS NULL and doctorid = ? ";
		final String[] selectionArgs = new String[] {patientsIds,UserManager.getInstance().getSaveID()};

		ContentValues values = new ContentValues();
		values.put("patientRemark", remark);

		lines = getInstance()
				.sqliteDB()
				.update("contacts_patients", values,
						selection, selectionArgs);
		return lines;
	}
	
	
	/**
	 * 删除群里的病人
	 * @param patientId 病人的唯一ID
	 * @return
	 */
	static int delPatientOfGroup(final String patientId) {
		int lines = -1;
		final String sql = "patientsid =? and doctorid=? and groupid IS NOT NULL";
		lines = getInstance().sqliteDB().delete("contacts_patients", sql,
				new String[] {String.valueOf(patientId), String.valueOf(UserManager.getInstance().getSaveID())});
		return lines;
	}
	
	/**
	 * 同步群成员，把群成员插入到联系人成员中
	 */
	public static void getGroupMembers(){
		Cursor cursor = null;
		try {
			String sql = "select * from contacts_patients where groupid IS NOT NULL  and contact_id IS NOT NULL and doctorid=?";
			cursor = getInstance().sqliteDB().rawQuery(sql,
					new String[] {String.valueOf(UserManager.getInstance().getSaveID())});
			if(cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String contactid = cursor.getString(cursor.getColumnIndex("contact_id"));
					ECContacts p = new ECContacts(contactid);
					p.setNickname(cursor.getString(cursor.getColumnIndex("username")));
					p.setHeadurl(cursor.getString(cursor.getColumnIndex("remark")));
					p.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
					p.setPatientsId(cursor.getString(cursor.getColumnIndex("patientsid")));
					p.setType(cursor.getInt(cursor.getColumnIndex("type")));
					p.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
					p.setSex(cursor.getString(cursor.getColumnIndex("sex")));
					p.setTumorType(cursor.getString(cursor.getColumnIndex("tumorType")));
					p.setCancerTypeName(cursor.getString(cursor.getColumnIndex("cancerTypeName")));
					p.setIdentity(cursor.getString(cursor.getColumnIndex("identity")));
					p.setOwnRemark(cursor.getString(cursor.getColumnIndex("patientRemark")));
					p.setCity(cursor.getString(cursor.getColumnIndex("city")));
					p.setWechatid(cursor.getString(cursor.getColumnIndex("wechatid")));
					
					p.setGroupId(cursor.getString(cursor
							.getColumnIndex("groupid")));
					
					
					p.setDoctorId(cursor.getString(cursor.getColumnIndex("doctorid")));
					
					p.setGroupName(cursor.getString(cursor.getColumnIndex("name")));
					
					p.setRlGroupId(cursor.getString(cursor
							.getColumnIndex("rlGroupId")));
					p.setRelationStatus(cursor.getString(cursor
							.getColumnIndex("deleteFlag")));
					insertContact(p);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 删除一个医生的个人联系人（不含群组里的行）
	 * @param voip 联系人voip账号
	 * @param doctorId 医生id
	 * @return 删除的行数
	 */
	public static int delContacts(String voip, String doctorId) {
		return getInstance().sqliteDB().delete("contacts_patients",
				"contact_id=? and doctorid=? and groupid IS NULL",
				new String[] {String.valueOf(voip), String.valueOf(doctorId)});
	}

	/**
	 * 当前医生个人联系人的更新时间
	 * @return 没有记录或查询失败时返回 null
	 */
	public static long[] getUpdataTime() {
		long[] updataTimes = null;
		Cursor cursor = null;
		try {
			cursor = getInstance().sqliteDB().rawQuery(
					"select updateTime from contacts_patients where doctorid=? and groupid IS NULL",
					new String[] {String.valueOf(UserManager.getInstance().getSaveID())});
			if (cursor != null && cursor.getCount() > 0) {
				updataTimes = new long[cursor.getCount()];
				for (int i = 0; cursor.moveToNext(); i++) {
					updataTimes[i] = cursor.getLong(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return updataTimes;
	}

    /**
	 * 重置这份manager的配置
	 */
	public static void reset() {
        // If no instance exists yet, getInstance creates one only for it to be released here.
        // Clearing the field makes the next call build a fresh manager.
        getInstance().release();
        sInstance = null;
	}
}
