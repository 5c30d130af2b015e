/*
 * Stores and reads group records in the SQLite table groups_new for the user whose saved id comes
 * from UserManager, through a lazily created singleton whose database handle comes from
 * AbstractSQLManager. Most lookups, updates and deletes match rows on groupid, doctorid and
 * rlGroupId, and doctorid is always filled from the current saved id rather than from the bean.
 * The insert paths pick a headImgFlag from 1 to 6 by counting the user's existing rows of the same
 * isGroupChat kind. onUpgradeHeadImgFlag can later renumber those flags in bulk. reset drops the
 * singleton, so the next call opens a fresh instance.
 */
package com.welnetro.doctor.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.ui.group.bean.GroupsBean;
import com.welnetro.doctor.ui.user.UserManager;

import java.util.ArrayList;
import java.util.List;

public class GroupSqlManagerNew extends AbstractSQLManager {

	/**
	 * Created on first use by getInstance and set back to null by release, so every static method
	 * works on whichever instance is current.
	 */
	private static GroupSqlManagerNew sInstance;
	/**
	 * Serializes batch inserts in insertGroupInfos only. It belongs to the instance, so after
	 * reset a new lock object is in use.
	 */
	private Object mLock = new Object();
	

	private GroupSqlManagerNew() {
	}

	/**
	 * Synchronized so that two threads calling at once cannot each build their own instance.
	 */
	private static synchronized GroupSqlManagerNew getInstance() {
		if (sInstance == null) {
			sInstance = new GroupSqlManagerNew();
		}
		return sInstance;
	}

	/**
	 * The cursor is returned open and unclosed, so the caller must close it. The result is null if
	 * the query throws. Rows are sorted by joined first and then by create_date, both descending.
	 */
	public static Cursor getGroupCursor() {
		Cursor cursor = null;
		try {
			String sql = "select groupid, name, type, count ,permission ,joined from "
					+ "groups_new order by joined desc , create_date desc";
			cursor = getInstance().sqliteDB().rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * 对象组的存储
	 */
	public static ArrayList<Long> insertGroupInfos(List<GroupsBean> imGroups,
			int joined) {
		// Holds one entry per group that was written. An insert adds the new row id and an update
		// adds the number of rows changed, so the values are not all of one kind.
		ArrayList<Long> rows = new ArrayList<Long>();

		if (imGroups != null) {
			try {
				// The lock spans the whole batch, so two batches cannot interleave their groups.
				synchronized (getInstance().mLock) {
					for (GroupsBean group : imGroups) {
						// joined works as a mode: 1 writes joined as true and -1 leaves the column
						// untouched. Any other value, such as 0, writes false. For example, a
						// refresh with -1 keeps each existing row's joined state on update.
						boolean join = joined == 1;
						boolean ignoreJoin = joined == -1;

						try {
							long row = insertGroup(group, join, ignoreJoin);
							if (row != -1) {
								rows.add(Long.valueOf(row));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return rows;
	}

	/**
	 * 对对象的存储
	 */
	public static synchronized long insertGroup(GroupsBean group, boolean join,
			boolean ignoreJoin) {
		// -1 is returned for a null group or when an exception is caught. Otherwise the result is
		// the updated row count or the new row id from insert.
		long row = -1;
		if (null != group) {
			ContentValues values = null;
			try {
				values = new ContentValues();
				values.put("groupid", group.getGroupId());
				values.put("name", group.getName());
				values.put("type", Integer.valueOf(group.getGroupType()));
				values.put("doctorid", group.getDoctorid());
				// owner and declared are written together, and only when an owner is present. An
				// update with an empty owner therefore keeps the stored owner and declare values.
				if (!TextUtils.isEmpty(group.getOwner())) {
					values.put("owner", group.getOwner());
					values.put("declared", group.getDeclare());
				}

				values.put("create_date", group.getDateCreated());
				values.put("count", Integer.valueOf(group.getCount()));
				values.put("deleteFlag", group.getRelationStatus());
				values.put("rlGroupId", group.getRlGroupId());
				values.put("showInContacts", group.getShowInContacts());
				values.put("groupNum", group.getGroupNum());
				values.put("groupQRcode", group.getGroupQRcode());
				values.put("groupQRcodeUrl", group.getGroupQRcodeUrl());
				values.put("isGroupChat", group.getIsGroupChat());

				// Optional ids are only written when non-empty, so an update never blanks a stored
				// groupsChatId or rlGroupIdOld.
				if (!StringUtils.isEmpty(group.getGroupsChatId())) {
					values.put("groupsChatId", group.getGroupsChatId());
				}
				if (!StringUtils.isEmpty(group.getOldRlGroupId())) {
					values.put("rlGroupIdOld", group.getOldRlGroupId());
				}

				if (!ignoreJoin) {
					values.put("joined", Boolean.valueOf(join));
				}

				// Acts as an upsert. A match on groupid, the current saved id and rlGroupId is
				// updated in place and keeps its headImgFlag. Only a brand new row gets a flag
				// computed.
				if (isExitGroup(group)) {
					row = getInstance().sqliteDB().update("groups_new", values,
							"groupid = ? and doctorid = ? and rlGroupId=?",
							new String[] { group.getGroupId(),
									UserManager.getInstance().getSaveID(),group.getRlGroupId() });
				} else {
					// The flag is counted before this row exists. For example, with 7 non-deleted
					// rows of the same isGroupChat, 7 % 6 = 1 gives flag 2, and with none the flag
					// is 1.
					values.put("headImgFlag",
							getAllGroupByIsGroupChat(group.getIsGroupChat()));
					row = getInstance().sqliteDB().insert("groups_new", null,
							values);
				}
			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				if (values != null) {
					values.clear();
				}
			}
		}

		return row;
	}
	
	/**
	 * groupChatId must not be null, because equals is called before the try block. Each matching
	 * row of the current user is renumbered through insertToDatabase.
	 */
	public static synchronized void  onUpgradeHeadImgFlag(String groupChatId){
		String sql = null;
		Cursor cursor = null;
		if(groupChatId.equals("A")){
			sql = "select groupid,isGroupChat,rlGroupId from groups_new where "
					+" isGroupChat = ? and doctorid = ?";
		}else{
			sql = "select groupid,isGroupChat,rlGroupId from groups_new where "
					+" isGroupChat = ? and doctorid = ?";
		}
		String[] args = new String[] { String.valueOf(groupChatId),
				String.valueOf(UserManager.getInstance().getSaveID()) };
		try {
			cursor = getInstance().sqliteDB().rawQuery(sql, args);
			// count starts at the row total and is decremented before each row, so the positions
			// passed go from total-1 down to 0. For example, 3 rows get positions 2, 1 and 0,
			// which become flags 3, 2 and 1.
			int  count = cursor.getCount();
			int total = count;
			if (cursor != null&&count> 0) {
				while (cursor.moveToNext()) {
					--count;
					GroupsBean group = new GroupsBean();
					String groupid = cursor.getString(cursor.getColumnIndex("groupid"));
					String isGroupChat = cursor.getString(cursor.getColumnIndex("isGroupChat"));
					String rlGroupId = cursor.getString(cursor.getColumnIndex("rlGroupId"));
					group.setGroupId(groupid);
					group.setIsGroupChat(isGroupChat);
					group.setRlGroupId(rlGroupId);
					insertToDatabase(group,count,total);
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
	 * Returns -1 for a null group or an empty groupId. For an existing row, only headImgFlag is
	 * rewritten, from postion and total.
	 */
	public static long insertToDatabase(GroupsBean group,int postion,int total) {
		long row = -1;
		if (null != group&&!TextUtils.isEmpty(group.getGroupId())) {
			ContentValues values = null;
			try {
				values = new ContentValues();
				if (isExitGroup(group)) {
					values.put("headImgFlag",
							getonUpgradeHeadImgFlagGroupChat(group.getIsGroupChat(),postion,total));
					row = getInstance().sqliteDB().update("groups_new", values,
							"groupid = ? and doctorid = ? and rlGroupId=?",
							new String[] { group.getGroupId(),UserManager.getInstance().getSaveID(),group.getRlGroupId() });
				} else {
					row = getInstance().sqliteDB().insert("groups_new", null,
							values);
				}
			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				if (values != null) {
					values.clear();
				}
			}
		}

		return row;
	}
	
	/**
	 * The result depends only on postion and total, so isGroupChat has no effect. With total > 0
	 * the flag is postion % 6 + 1; for example, postion 8 gives 8 % 6 = 2, so the flag is 3. A
	 * total of 0 gives 1.
	 */
	public  static synchronized int getonUpgradeHeadImgFlagGroupChat(String isGroupChat,int postion,int total){
		if(StringUtils.isEmpty(isGroupChat)){

		}
		int count = 0;
		if(total>0){
			try {
				// head image flags cycle through 1..6
				int size = postion;
				int groupHeadImgFalg = (size % 6);
				count = groupHeadImgFalg+1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			count =1;
		} 

		return count;
	}

	/**
	 * Checks for a row with the same three-part key used by the update calls. String.valueOf turns
	 * a null id into the text "null", which is then matched literally.
	 */
	private static boolean isExitGroup(GroupsBean group) {
		boolean bean = false;
		String sql = "select groupid from groups_new where "
				+ "groupid = ? and doctorid = ? and  rlGroupId = ?";
		String[] args = new String[] { String.valueOf(group.getGroupId()),
				String.valueOf(UserManager.getInstance().getSaveID()),
				String.valueOf(group.getRlGroupId()) };
		Cursor cursor = null;
		try {
			cursor = getInstance().sqliteDB().rawQuery(sql, args);
			// A null cursor, a query error and zero rows all count as not existing, which sends
			// insertGroup down the insert path.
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
		return bean;
	}

	/**
	 * Partial update: groupid is always written, but every other field is written only when
	 * non-empty, so blank bean fields keep their stored values. type, count, joined, doctorid and
	 * headImgFlag are never touched here. Returns the number of rows changed, or -1 for a null
	 * group, an empty groupId or an error.
	 */
	public static long updateGroup(GroupsBean group) {
		long row = -1;

		if (null != group && !TextUtils.isEmpty(group.getGroupId())) {
			ContentValues values = null;
			try {
				values = new ContentValues();
                values.put("groupid", group.getGroupId());
				if (!StringUtils.isEmpty(group.getName())) {
					values.put("name", group.getName());
				}
				if (!StringUtils.isEmpty(group.getRlGroupId())) {
					values.put("rlGroupId", group.getRlGroupId());
				}
				if ((!StringUtils.isEmpty(group.getOwner()))) {
					values.put("owner", group.getOwner());
				}
				if ((!StringUtils.isEmpty((group.getShowInContacts())))) {
					values.put("showInContacts", group.getShowInContacts());
				}
				if ((!StringUtils.isEmpty(group.getDateCreated()))) {
					values.put("create_date", group.getDateCreated());
				}
				if ((!StringUtils.isEmpty(group.getGroupNum()))) {
					values.put("groupNum", group.getGroupNum());
				}
				if ((!StringUtils.isEmpty(group.getGroupQRcode()))) {
					values.put("groupQRcode", group.getGroupQRcode());
				}
				if ((!StringUtils.isEmpty(group.getGroupQRcodeUrl()))) {
					values.put("groupQRcodeUrl", group.getGroupQRcodeUrl());
				}
				if ((!StringUtils.isEmpty(group.getIsGroupChat()))) {
					values.put("isGroupChat", group.getIsGroupChat());
				}

				row = getInstance().sqliteDB().update("groups_new", values,
						"groupid = ? and doctorid = ? and rlGroupId=?",
						new String[] { group.getGroupId(),
								UserManager.getInstance().getSaveID(),group.getRlGroupId() });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (values != null) {
					values.clear();
				}
			}
		}
		return row;
	}

	/**
	 * Deletes by the same three-part key under the current saved id. Returns the number of rows
	 * removed, or -1 on error. Null arguments become the text "null" and so match only rows that
	 * hold that literal value.
	 */
	public static int delGroup(String id,String rlGroupId) {
		int row = -1;

		try {
			String sqlWhere = " groupid = ? and doctorid = ? and rlGroupId = ?";
			row = getInstance().sqliteDB().delete("groups_new", sqlWhere,
					new String[] { String.valueOf(id),
							String.valueOf(UserManager.getInstance().getSaveID()),
							String.valueOf(rlGroupId) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return row;
	}

	/**
	 * Removes every row in groups_new for all users, not only the current one. A caller can pass
	 * its own open database, for example from inside a transaction; null falls back to this
	 * manager's handle. Exceptions are not caught and reach the caller.
	 */
	public static int delAllGroups(SQLiteDatabase sql) {
		if (null == sql) {
			sql = getInstance().sqliteDB();
		}

		int row = sql.delete("groups_new", null, null);
		return row;
	}



	public static ArrayList<GroupsBean> getAllGroupById(String uId) {

		ArrayList<GroupsBean> groups = new ArrayList<GroupsBean>();
		String sql = null;
		Cursor cursor = null;
		try {

			// deleteFlag <> '1' also leaves out rows whose deleteFlag is NULL, because an SQL
			// comparison with NULL is never true.
			sql = "select * from groups_new where owner = ?"
					+ " and doctorid = ?"
					+ " and deleteFlag <> '1' order by create_date desc";
			cursor = getInstance().sqliteDB().rawQuery(sql, new String[] { String.valueOf(uId),
					String.valueOf(UserManager.getInstance().getSaveID()) });
			if (cursor != null&&cursor.getCount()>0) {
				while (cursor.moveToNext()) {
					GroupsBean group = new GroupsBean();
					String groupid = cursor.getString(cursor.getColumnIndex("groupid"));
					String name =  cursor.getString(cursor.getColumnIndex("name"));
					String owner =  cursor.getString(cursor.getColumnIndex("owner"));
					String rlGroupId =  cursor.getString(cursor.getColumnIndex("rlGroupId"));
					String showInContacts = cursor.getString(cursor.getColumnIndex("showInContacts"));
					String dateCreated = cursor.getString(cursor.getColumnIndex("create_date"));
					String groupNum = cursor.getString(cursor.getColumnIndex("groupNum"));
					String groupQRcode = cursor.getString(cursor.getColumnIndex("groupQRcode"));
					String groupQRcodeUrl = cursor.getString(cursor.getColumnIndex("groupQRcodeUrl"));
					String isGroupChat = cursor.getString(cursor.getColumnIndex("isGroupChat"));
					// This is the only list query that also reads headImgFlag into the bean.
					int headImgFlag = cursor.getInt(cursor.getColumnIndex("headImgFlag"));
					group.setGroupId(groupid);
					group.setName(name);
					group.setOwner(owner);
					group.setShowInContacts(showInContacts);
					group.setRlGroupId(rlGroupId);
					group.setDateCreated(dateCreated);
					group.setGroupNum(groupNum);
					group.setGroupQRcode(groupQRcode);
					group.setGroupQRcodeUrl(groupQRcodeUrl);
					group.setIsGroupChat(isGroupChat);
					group.setHeadImgFlag(headImgFlag);
                    groups.add(group);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return groups;
	}
	
	/**
	 * Synchronized like the insert methods that call it, so the count is not read while another
	 * synchronized insert is in progress. Returns 0 for an empty isGroupChat, otherwise the user's
	 * non-deleted row count of that kind % 6 + 1.
	 */
	public synchronized  static int  getAllGroupByIsGroupChat(String isGroupChat){
		if(StringUtils.isEmpty(isGroupChat)){
			return 0;
		}
		String sql = null;
		Cursor cursor = null;
		int count = 0;
		try {
			
				sql = "select * from groups_new where isGroupChat = ? and doctorid = ?"
						+ " and deleteFlag <> '1'";
				
			cursor = getInstance().sqliteDB().rawQuery(sql, new String[] { isGroupChat,
					String.valueOf(UserManager.getInstance().getSaveID()) });
			
			if (cursor != null&&cursor.getCount()>0) {
				// head image flags cycle through 1..6
				int  size = cursor.getCount();
	             int groupHeadImgFalg = (size % 6);
	             count = groupHeadImgFalg+1;	
			}else{
				// With no matching rows the first flag is 1, the same value that count 6 would
				// give.
				count =1;
			} 
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return count;
	}


	/**
	 * Returns all non-deleted groups of the current user in no stated order, without headImgFlag.
	 * An empty list comes back on no rows or on error, never null.
	 */
	public static ArrayList<GroupsBean> getAllGroups() {

		ArrayList<GroupsBean> groups = new ArrayList<GroupsBean>();
		String sql = null;
		Cursor cursor = null;
		try {

			sql = "select * from groups_new where  doctorid = ?"
					+ " and deleteFlag <> '1'";
			cursor = getInstance().sqliteDB().rawQuery(sql, new String[] {
					String.valueOf(UserManager.getInstance().getSaveID()) });
			if (cursor != null&&cursor.getCount()>0) {
				while (cursor.moveToNext()) {
					GroupsBean group = new GroupsBean();
					String groupid = cursor.getString(cursor.getColumnIndex("groupid"));
					String name =  cursor.getString(cursor.getColumnIndex("name"));
					String owner =  cursor.getString(cursor.getColumnIndex("owner"));
					String rlGroupId =  cursor.getString(cursor.getColumnIndex("rlGroupId"));
                    String showInContacts = cursor.getString(cursor.getColumnIndex("showInContacts"));
					String dateCreated = cursor.getString(cursor.getColumnIndex("create_date"));
					String groupNum = cursor.getString(cursor.getColumnIndex("groupNum"));
					String groupQRcode = cursor.getString(cursor.getColumnIndex("groupQRcode"));
					String groupQRcodeUrl = cursor.getString(cursor.getColumnIndex("groupQRcodeUrl"));
					String isGroupChat = cursor.getString(cursor.getColumnIndex("isGroupChat"));
					group.setGroupId(groupid);
					group.setName(name);
					group.setOwner(owner);
					group.setShowInContacts(showInContacts);
					group.setRlGroupId(rlGroupId);
					group.setDateCreated(dateCreated);
					group.setGroupNum(groupNum);
					group.setGroupQRcode(groupQRcode);
					group.setGroupQRcodeUrl(groupQRcodeUrl);
					group.setIsGroupChat(isGroupChat);
                    groups.add(group);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return groups;
	}
	/**
	 * Looks up by rlGroupId alone, with no doctorid filter, so a row of any user can match. Only
	 * the first row is read. Returns null when none is found or on error.
	 */
	public static GroupsBean getECGroup(String groupIdR) {
		String sql = null;
		Cursor cursor = null;
		GroupsBean bean = null;
		try {
			sql = "select * from groups_new where rlGroupId = ?";
			cursor = getInstance().sqliteDB().rawQuery(sql, new String[] { String.valueOf(groupIdR) });
			if (cursor != null&&cursor.getCount()>0) {
           		cursor.moveToFirst();
           		 bean = new GroupsBean();
                bean.setGroupId(cursor.getString(cursor.getColumnIndex("groupid")));
                String name =  cursor.getString(cursor.getColumnIndex("name"));
                String owner =  cursor.getString(cursor.getColumnIndex("owner"));
                String rlGroupId =  cursor.getString(cursor.getColumnIndex("rlGroupId"));
                String showInContacts = cursor.getString(cursor.getColumnIndex("showInContacts"));
                String dateCreated = cursor.getString(cursor.getColumnIndex("create_date"));
                String groupNum = cursor.getString(cursor.getColumnIndex("groupNum"));
                String groupQRcode = cursor.getString(cursor.getColumnIndex("groupQRcode"));
                String groupQRcodeUrl = cursor.getString(cursor.getColumnIndex("groupQRcodeUrl"));
                String isGroupChat = cursor.getString(cursor.getColumnIndex("isGroupChat"));
                bean.setName(name);
                bean.setOwner(owner);
                bean.setShowInContacts(showInContacts);
                bean.setRlGroupId(rlGroupId);
                bean.setDateCreated(dateCreated);
                bean.setGroupNum(groupNum);
                bean.setGroupQRcode(groupQRcode);
                bean.setGroupQRcodeUrl(groupQRcodeUrl);
                bean.setIsGroupChat(isGroupChat);
			}

		} catch (Exception e) {
			e.printStackTrace();
			bean = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return bean;
	}
	/**
	 * Matches only rows whose isGroupChat is 'A' for the current user. The returned groupid is
	 * taken from the argument, not read from the row.
	 */
	public static GroupsBean getECGroupByGroupId(String groupId) {
		String sql = null;
		Cursor cursor = null;
		GroupsBean bean = null;
		try {
			sql = "select * from groups_new where "
					+ "groupid = ? and doctorid = ? and isGroupChat = 'A'";
			cursor = getInstance().sqliteDB().rawQuery(sql, new String[] {groupId,UserManager.getInstance().getSaveID()});
			if (cursor != null&&cursor.getCount()>0) {
				cursor.moveToFirst();
				bean = new GroupsBean();
				bean.setGroupId(groupId);
				String name =  cursor.getString(cursor.getColumnIndex("name"));
				String owner =  cursor.getString(cursor.getColumnIndex("owner"));
				String rlGroupId =  cursor.getString(cursor.getColumnIndex("rlGroupId"));
				String showInContacts = cursor.getString(cursor.getColumnIndex("showInContacts"));
				String dateCreated = cursor.getString(cursor.getColumnIndex("create_date"));
				String groupNum = cursor.getString(cursor.getColumnIndex("groupNum"));
				String groupQRcode = cursor.getString(cursor.getColumnIndex("groupQRcode"));
				String groupQRcodeUrl = cursor.getString(cursor.getColumnIndex("groupQRcodeUrl"));
				String isGroupChat = cursor.getString(cursor.getColumnIndex("isGroupChat"));
				bean.setName(name);
				bean.setOwner(owner);
				bean.setShowInContacts(showInContacts);
				bean.setRlGroupId(rlGroupId);
				bean.setDateCreated(dateCreated);
				bean.setGroupNum(groupNum);
				bean.setGroupQRcode(groupQRcode);
				bean.setGroupQRcodeUrl(groupQRcodeUrl);
				bean.setIsGroupChat(isGroupChat);
			}

		} catch (Exception e) {
			e.printStackTrace();
			bean = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return bean;
	}
	/**
	 * Checks the key used by insertGroupIMChattingHelper, which is rlGroupId and the current saved
	 * id, with groupid ignored.
	 */
	private static boolean isExitRlGroup(String rlgroupId) {
		String sql = "select * from groups_new where "
				+ "rlGroupId = ? and doctorid = ?";
		String[] args = new String[] { String.valueOf(rlgroupId),
				String.valueOf(UserManager.getInstance().getSaveID()) };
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
	 * Upserts a minimal record keyed on rlGroupId and the current saved id rather than on groupid.
	 * Unlike insertGroup, this path also writes a recomputed headImgFlag when it updates an
	 * existing row. Returns the update count, the new row id, or -1.
	 */
	public static synchronized long insertGroupIMChattingHelper(GroupsBean group) {

		long row = -1;

		if (null != group) {
			ContentValues values = null;
			try {
				values = new ContentValues();
				values.put("groupid", group.getGroupId());
				values.put("name", group.getName());
				values.put("doctorid", group.getDoctorid());
				values.put("deleteFlag", group.getRelationStatus());
				values.put("rlGroupId", group.getRlGroupId());
				if(!StringUtils.isEmpty(group.getGroupsChatId())){
					values.put("groupsChatId", group.getGroupsChatId());	
				}

				if(!StringUtils.isEmpty(group.getIsGroupChat())){
					values.put("isGroupChat", group.getIsGroupChat());
				}
				// The flag is computed before the upsert, from the user's current rows of this
				// kind.
				values.put("headImgFlag",
						getAllGroupByIsGroupChat(group.getIsGroupChat()));
				if (isExitRlGroup(group.getRlGroupId())) {
					row = getInstance().sqliteDB().update("groups_new", values,
							"rlGroupId = ? and doctorid = ?",
							new String[] { group.getRlGroupId(),
									UserManager.getInstance().getSaveID() });
				} else {
					values.put("headImgFlag",
							getAllGroupByIsGroupChat(group.getIsGroupChat()));
					row = getInstance().sqliteDB().insert("groups_new", null,
							values);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (values != null) {
					values.clear();
				}
			}
		}

		return row;
	}
	/**
	 * Decides from the first matching row only. The result is true only when that row's rlGroupId,
	 * name and groupid are all non-empty, and false when there is no row or on error.
	 */
	public static boolean isNameIsNUll(String rlgroupId) {
		String sql = "select * from groups_new where "
				+ "rlGroupId = ? and doctorid = ?";
		String[] args = new String[] { String.valueOf(rlgroupId),
				String.valueOf(UserManager.getInstance().getSaveID()) };
		Cursor cursor = null;
		try {
			cursor = getInstance().sqliteDB().rawQuery(sql, args);
			if (cursor != null&&cursor.getCount()>0) {
				while (cursor.moveToNext()) {
					String groupid = cursor.getString(cursor.getColumnIndex("groupid"));
					String groupName =  cursor.getString(cursor.getColumnIndex("name"));
					String rlGroupId =  cursor.getString(cursor.getColumnIndex("rlGroupId"));
					if(StringUtils.isEmpty(rlGroupId)||StringUtils.isEmpty(groupName)){
						return false;
					}
						if(StringUtils.isEmpty(groupid)){
							return false;
					}else{
						return true;
					}
				
				}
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
	 * Always returns a non-null bean, which stays empty when nothing matches. If several rows
	 * match, the loop leaves the last row's groupid and groupsChatId in the bean.
	 */
	public static GroupsBean getGroupIdSer(String rlGroupId) {
		String sql = "select * from groups_new where "
				+ "rlGroupId = ? and doctorid = ?";
		String[] args = new String[] { String.valueOf(rlGroupId),
				String.valueOf(UserManager.getInstance().getSaveID()) };
		Cursor cursor = null;
		GroupsBean bean = new GroupsBean();
		
		try {
			cursor = getInstance().sqliteDB().rawQuery(sql, args);
			if (cursor != null&&cursor.getCount()>0) {
				while (cursor.moveToNext()) {
					String groupSerId = cursor.getString(cursor.getColumnIndex("groupid"));
					String groupChatId =  cursor.getString(cursor.getColumnIndex("groupsChatId"));
					bean.setGroupsChatId(groupChatId);
					bean.setGroupId(groupSerId);
					
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bean;
	
	}
	
	

	/**
	 * Package-private check by rlGroupId across all users, with no doctorid filter.
	 */
	static boolean isEixtGroup(String groupId) {
		String sql = null;
		Cursor cursor = null;
		try {

			sql = "select * from groups_new where "
					+ "rlGroupId = ?";

			cursor = getInstance().sqliteDB().rawQuery(sql, new String[] { String.valueOf(groupId) });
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
	 * Maps an old rlGroupId, stored in rlGroupIdOld by insertGroup, to the current row. The bean
	 * is never null; when nothing matches, it carries no ids and even the old id is left unset.
	 */
	public static GroupsBean getNewRLGroupByOldRLGroup(String oldRLGroupId) {
		String sql = null;
		Cursor cursor = null;
		GroupsBean bean = new GroupsBean();
		try {

			sql = "select * from groups_new where rlGroupIdOld = ? and doctorid = ?";
			cursor = getInstance().sqliteDB().rawQuery(sql, new String[] { String.valueOf(oldRLGroupId),
					String.valueOf(UserManager.getInstance().getSaveID()) });
			if (cursor != null&&cursor.getCount()>0) {
				cursor.moveToFirst();
				String groupIdSER = cursor.getString(cursor.getColumnIndex("groupid"));
				String groupChatId =  cursor.getString(cursor.getColumnIndex("groupsChatId"));
				String newRlGroup =  cursor.getString(cursor.getColumnIndex("rlGroupId"));
				bean.setGroupsChatId(groupChatId);
				bean.setGroupId(groupIdSER);
				bean.setGroupsChatId(groupChatId);
				bean.setOldRlGroupId(oldRLGroupId);
				bean.setRlGroupId(newRlGroup);
			
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bean;
	}

	/**
	 * After this call, the next static call builds a new instance through getInstance.
	 */
	public static void reset() {
		getInstance().release();
	}

	@Override
	protected void release() {
		super.release();
		sInstance = null;
	}
}
