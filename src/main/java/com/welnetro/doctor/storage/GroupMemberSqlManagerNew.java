/*
 * Reads and writes group member rows in the group_members_new SQLite table through one lazily
 * created shared instance, whose sqliteDB() supplies the database. Every public method is static.
 * Lookups query by group_id, voipaccount, doctorid, or group plus tel, and copy columns into
 * ECGroupMemberBean or ECContacts. Inserts, deletes and the existence check match rows by group_id
 * and tel. Most methods catch exceptions, print them and return null, -1 or false instead of
 * throwing.
 */
package com.welnetro.doctor.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.group.bean.ECGroupMemberBean;

import java.util.ArrayList;
import java.util.List;


public class GroupMemberSqlManagerNew extends AbstractSQLManager {
	private static final String TAG = "GroupMemberSqlManager";
	private static GroupMemberSqlManagerNew sInstance;
	/**
	 * Held by insertGroupMembers for the whole batch, so two batch inserts do not interleave; no
	 * other method takes it.
	 */
	private Object mLock = new Object();
	private GroupMemberSqlManagerNew(){}
	
	/**
	 * Synchronized so that concurrent first calls share one object; reset() nulls it, and the next
	 * call builds a new one.
	 */
	private static synchronized GroupMemberSqlManagerNew getInstance() {
		if (sInstance == null) {
			sInstance = new GroupMemberSqlManagerNew();
		}
		return sInstance;
	}
	
	/**
	 * Returns null, not an empty list, when the group has no rows or the query throws, so callers
	 * must check for null. String.valueOf sends a null id as the text "null".
	 */
	public static ArrayList<ECGroupMemberBean> getGroupMembers(String groupID) {
		String sql = "select * from group_members_new where group_id =?";
		ArrayList<ECGroupMemberBean> starFriends = null;
		Cursor cursor = null;
		try {
			cursor = getInstance().sqliteDB().rawQuery(sql, new String[] { String.valueOf(groupID) });
			if (cursor != null && cursor.getCount() > 0) {
				starFriends = new ArrayList<ECGroupMemberBean>();
				ECGroupMemberBean beanContactsBean ;
				while (cursor.moveToNext()) {
					 beanContactsBean = new ECGroupMemberBean();
					 beanContactsBean.setBelong(cursor.getString(cursor.getColumnIndex("group_id")));
					 beanContactsBean.setGroupStart(cursor.getString(cursor.getColumnIndex("groupstart")));
					 beanContactsBean.setHeadImage(cursor.getString(cursor.getColumnIndex("headimage")));
					 beanContactsBean.setTel(cursor.getString(cursor.getColumnIndex("tel")));
					 // Only the value 1 counts as banned; any other stored value gives false.
					 int ban = cursor.getInt(cursor.getColumnIndex("isban"));
					 beanContactsBean.setBan(ban==1);
					 beanContactsBean.setVoipAccount(cursor.getString(cursor.getColumnIndex("voipaccount")));
					 beanContactsBean.setDisplayName(cursor.getString(cursor.getColumnIndex("doctorName")));
					 beanContactsBean.setDoctorId(cursor.getString(cursor.getColumnIndex("doctorid")));
					starFriends.add(beanContactsBean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return starFriends;
	}
	
	/**
	 * Searches every group by voipaccount and fills in the first row the cursor yields, with no
	 * ORDER BY. When nothing matches, the result is a bean with no fields set rather than null;
	 * null comes back only after a caught exception.
	 */
	public static ECGroupMemberBean getGroupMember(String voip) {
		String sql = "select * from group_members_new where voipaccount =?";
		ECGroupMemberBean contacts = null;
		Cursor cursor = null;
		try {
			cursor = getInstance().sqliteDB().rawQuery(sql, new String[] { String.valueOf(voip) });
			 contacts = new ECGroupMemberBean();
			if (cursor != null && cursor.moveToFirst()) {
				contacts.setBelong(cursor.getString(cursor.getColumnIndex("group_id")));
				 contacts.setGroupStart(cursor.getString(cursor.getColumnIndex("groupstart")));
			 contacts.setHeadImage(cursor.getString(cursor.getColumnIndex("headimage")));
			 contacts.setTel(cursor.getString(cursor.getColumnIndex("tel")));
			 int ban = cursor.getInt(cursor.getColumnIndex("isban"));
			 contacts.setBan(ban==1);
			 contacts.setVoipAccount(cursor.getString(cursor.getColumnIndex("voipaccount")));
			 contacts.setDisplayName(cursor.getString(cursor.getColumnIndex("doctorName")));
			 contacts.setDoctorId(cursor.getString(cursor.getColumnIndex("doctorid")));
			}
			return contacts;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
	/**
	 * Unlike getGroupMembers, it gives an empty list when the group has no rows; it returns null
	 * only when the query throws.
	 */
	public static ArrayList<String> getGroupMemberID(String groupID) {
		String sql = "select tel from group_members_new where group_id =?";
		ArrayList<String> starFriends = null;
		Cursor cursor = null;
		try {
			cursor = getInstance().sqliteDB().rawQuery(sql, new String[] { String.valueOf(groupID) });
			if (cursor != null) {
				starFriends = new ArrayList<String>();
				while (cursor.moveToNext()) {
					starFriends.add(cursor.getString(cursor.getColumnIndex("tel")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return starFriends;
	}
	
	/**
	 * Runs the same query as getGroupMemberID; delAllMemberNew uses it to learn which tel values
	 * to delete.
	 */
	private static ArrayList<String> getGroupMemberAccounts(String group_id) {
		String sql = "select tel from group_members_new where group_id =?";
		ArrayList<String> members = null;
		Cursor cursor = null;
		try {
			cursor = getInstance().sqliteDB().rawQuery(sql, new String[] { String.valueOf(group_id) });
			if (cursor != null ) {
				members = new ArrayList<String>();
				while (cursor.moveToNext()) {
					members.add(cursor.getString(cursor.getColumnIndex("tel")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return members;
	}
	
	
	/**
	 * Matches the argument against the doctorid column and maps only the first row, copying
	 * doctorid into the patients id field. The group id therefore comes from whichever matching
	 * row the cursor yields first. Returns null when nothing matches or the query fails.
	 */
	public static ECContacts getAtDoctor(String la_tel) {
		String sql = "select * from group_members_new where doctorid =?";
		ECContacts ecContacts = null;
		Cursor cursor = null;
		try {
			cursor = getInstance().sqliteDB().rawQuery(sql, new String[] { String.valueOf(la_tel) });
			if (cursor != null && cursor.getCount() > 0) {
				if(cursor.moveToFirst()){
					ecContacts = new ECContacts();
					ecContacts.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
					ecContacts.setHeadurl(cursor.getString(cursor.getColumnIndex("headimage")));
					ecContacts.setPhone(cursor.getString(cursor.getColumnIndex("tel")));
					ecContacts.setContactid(cursor.getString(cursor.getColumnIndex("voipaccount")));
					ecContacts.setNickname(cursor.getString(cursor.getColumnIndex("doctorName")));
					ecContacts.setPatientsId(cursor.getString(cursor.getColumnIndex("doctorid")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ecContacts;
	}
	
	
	/**
	 * Keeps only row ids that are not -1, so the result can be shorter than the input and its
	 * positions do not line up with it. For example, three beans where the second has an empty
	 * group id yield two ids. A failure on one bean is printed and the loop moves on; a null list
	 * gives an empty result.
	 */
	public static ArrayList<Long> insertGroupMembers(List<ECGroupMemberBean> list) {
		ArrayList<Long> results = new ArrayList<Long>();
		if (list == null) {
			return results;
		}
		try {
			synchronized (getInstance().mLock) {
				for (ECGroupMemberBean contactsBean : list) {
					try {
						long insetRes = insertGroupMember(contactsBean);
						if(insetRes != -1) {
							results.add(insetRes);
						}
				    } catch( Exception e ) {
				        e.printStackTrace();
				    }
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return results;
	}


	/**
	 * Returns -1 for a null bean or an empty group id (getBelong). SQLiteDatabase.insert also
	 * returns -1 on failure, so -1 covers both the refused and the failed case; otherwise the new
	 * row id is returned.
	 */
	public static long insertGroupMember(ECGroupMemberBean contactsBean) {
		long insertid = -1;
		if (contactsBean == null || TextUtils.isEmpty(contactsBean.getBelong())) {
			return insertid;
		}
		ContentValues contentValues = null;
		try {
			contentValues = new ContentValues();
			contentValues.put("group_id", contactsBean.getBelong());
			contentValues.put("voipaccount", contactsBean.getVoipAccount());
			contentValues.put("tel", contactsBean.getTel());
			contentValues.put("doctorid", contactsBean.getDoctorId());
			contentValues.put("headimage", contactsBean.getHeadImage());
			contentValues.put("doctorName", contactsBean.getDisplayName());
			contentValues.put("groupstart", contactsBean.getGroupStart());
			insertid = getInstance().sqliteDB().insert("group_members_new",null, contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (contentValues != null) {
				contentValues.clear();
			}
		}
		return insertid;
	}
	
	/**
	 * Returns true when at least one row has this group id and tel. A thrown query also returns
	 * false, so a failure reads the same as absence.
	 */
	public static boolean isExitGroupMemberByPhone(String groupID,String contactId) {
		String sql = "select tel from group_members_new where group_id =? and tel=?";
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = getInstance().sqliteDB().rawQuery(sql,
					new String[] { String.valueOf(groupID), String.valueOf(contactId) });
			if (cursor == null) {
				return false;
			}
			count = cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (count > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Loads the group's tel list first, then issues one delete per entry, each removing every row
	 * in the group with that tel. A group with tels A and B takes two deletes; a failed delete is
	 * printed and the rest still run.
	 */
	public static void delAllMemberNew(String groupID) {
		List<String> list = getGroupMemberAccounts(groupID);
		int size  = list == null ? 0 : list.size();
		
		for(int i = 0 ; i < size ; i ++){
	    	String sqlWhere = "group_id =? and tel=?";
	    	try {
				getInstance().sqliteDB().delete("group_members_new",sqlWhere,
						new String[] { String.valueOf(groupID), String.valueOf(list.get(i)) });
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	}
	/**
	 * Removes every row in groupID whose tel equals phone; zero matches is not an error.
	 */
	public static void delMemberNew(String groupID, String phone) {
	    	String sqlWhere = "group_id =? and tel=?";
	    	try {
				getInstance().sqliteDB().delete("group_members_new",sqlWhere,
						new String[] { String.valueOf(groupID), String.valueOf(phone) });
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	/**
	 * Clears group_members_new for every group. It uses db when one is given and the shared
	 * database otherwise.
	 */
	public static void delAllMember(SQLiteDatabase db, String tableName) {
		try {
			SQLiteDatabase database = db;
			if (database == null) {
				database = getInstance().sqliteDB();
			}
			database.delete("group_members_new", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Calls release on the shared instance and drops the reference, so the next static call
	 * creates a fresh one.
	 */
	public static void reset() {
		getInstance().release();
		sInstance = null;
	}
}
