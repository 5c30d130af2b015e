/*
 * Manages one SQLite connection to the app's local database through a nested SQLiteOpenHelper, for
 * subclasses that read and write it. The constructor opens the connection, sqliteDB() reopens it
 * if needed, and destroy() or release() closes it. DatabaseHelper holds the whole schema. onCreate
 * builds every table at its current layout. onUpgrade runs fall-through steps that start at the
 * stored version. Triggers keep the im_thread summary rows in step with im_message and
 * system_notice. The inner column classes supply the names that the CREATE statements use. A
 * MessageObservable lets subclasses register observers and notify them with a session key after a
 * change.
 */
package com.welnetro.doctor.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.welnetro.doctor.ECApplication;
import com.welnetro.doctor.common.utils.LogUtil;
import com.welnetro.doctor.ui.TumourLauncher;
import com.welnetro.doctor.ui.manager.CCPAppManager;
import com.umeng.analytics.MobclickAgent;
import com.yuntongxun.ecsdk.ECMessage;

/**
 * Each subclass instance has its own DatabaseHelper, connection and MessageObservable, because all
 * three are instance fields. Two managers open the same database file but share neither these
 * objects nor their registered observers.
 */
public abstract class AbstractSQLManager {

    /**
     * Fully qualified class name, used as the prefix when the create methods log their SQL.
     */
    static final String TAG = AbstractSQLManager.class.getName();
    // Variable for database
    private DatabaseHelper databaseHelper = null;
    /**
     * Cached writable connection. It is null until openDatabase runs and null again after destroy,
     * and sqliteDB() uses that null to decide when to reopen.
     */
    private SQLiteDatabase sqliteDB = null;

    /**
     * Final, so destroy leaves registrations in place. Observers registered before a destroy still
     * get notifications after the manager reopens.
     */
    private final MessageObservable mMsgObservable = new MessageObservable();

    /**
     * The database opens during construction. Creating a subclass instance is therefore when
     * SQLiteOpenHelper creates or upgrades the schema, and it happens on the thread that calls the
     * constructor.
     */
    public AbstractSQLManager() {

        openDB();
    }

    /**
     * Creates the helper once per instance and then makes sure a connection is open. The method is
     * synchronized on this instance, so two threads that call sqliteDB() at the same moment cannot
     * both build a helper.
     */
    private synchronized void openDB() {
        if (databaseHelper == null) {
            Context context = ECApplication.getInstance();
            // The schema version is whatever CCPAppManager.getVersionCode() returns. If it is
            // higher than the version stored in the file, the first open runs onUpgrade. If it is
            // lower, SQLiteOpenHelper calls onDowngrade, whose default implementation throws.
            // SQLiteOpenHelper rejects values below 1.
            int databaseVersion = CCPAppManager.getVersionCode();

            databaseHelper = new DatabaseHelper(context, databaseVersion);
        }
        // Runs even when the helper already existed. Once sqliteDB is set, openDatabase does
        // nothing, so repeated calls from sqliteDB() cost only two null checks under the lock.
        openDatabase();
    }

    /**
     * Public and not synchronized. Its precondition is that databaseHelper is non-null, which
     * openDB guarantees whenever it calls this method.
     */
    public void openDatabase() {

        if (sqliteDB == null) {
            // getWritableDatabase is where SQLiteOpenHelper runs onCreate for a new file or
            // onUpgrade for an older version. If that throws, the exception reaches the caller and
            // sqliteDB stays null, so the next call tries again.
            sqliteDB = databaseHelper.getWritableDatabase();
        }
    }

    /**
     * Closes the connection first and then the helper. Each close has its own try block, so a
     * failure closing the connection still lets the helper close. Errors are logged, not rethrown.
     */
    public synchronized void destroy() {

        try {
            if (sqliteDB != null)
                sqliteDB.close();
        } catch (Exception ex) {
            LogUtil.e(ex.toString());
        }

        try {
            if (databaseHelper != null)
                databaseHelper.close();
        } catch (Exception ex) {
            LogUtil.e(ex.toString());
        }

        // Both fields are cleared even if a close threw. This instance then never returns a closed
        // connection from the cache, and the next sqliteDB() call builds a new helper and
        // connection.
        sqliteDB = null;
        databaseHelper = null;
    }

    /**
     * Get sqlite database instance
     *
     * @return SQLiteDatabase
     */
    protected final SQLiteDatabase sqliteDB() {
        // Goes through openDB on every access, so a manager that was destroyed reopens on its next
        // use. After the first open this is only a lock and two null checks.
        openDB();
        return sqliteDB;
    }

    /**
     * Any exception thrown during registration is passed to MobclickAgent.reportError with its
     * message and then swallowed. The caller never sees the failure, and the observer may simply
     * not be registered.
     */
    protected void registerObserver(OnMessageChange observer) {
        try {
            mMsgObservable.registerObserver(observer);
        } catch (Exception e) {
            MobclickAgent.reportError(ECApplication.getInstance().getApplicationContext(), e.getMessage());
        }
    }

    /**
     * Handles errors the same way as registerObserver. A failed unregister leaves the observer
     * registered and does not throw.
     */
    protected void unregisterObserver(OnMessageChange observer) {
        try {
            mMsgObservable.unregisterObserver(observer);
        } catch (Exception e) {
            MobclickAgent.reportError(ECApplication.getInstance().getApplicationContext(), e.getMessage());
        }
    }

    /**
     * Unlike register and unregister, this call is not wrapped in try/catch. An exception raised
     * while notifying reaches the code that changed the data.
     */
    protected void notifyChanged(String session) {
        mMsgObservable.notifyChanged(session);
    }

    /**
     * Protected hook for subclasses. It closes the connection and helper exactly as destroy does,
     * and the next sqliteDB() call reopens them.
     */
    protected void release() {
        destroy();
    }

    /**
     * Column names shared by tables whose key column is named ID. The values are String constants,
     * so the static nested DatabaseHelper can read them as BaseColumn.ID or through subclasses
     * without an outer instance.
     */
    class BaseColumn {
        /**
         * ID column
         */
        public static final String ID = "ID";

        /**
         * Same value as IThreadColumn.UNREAD_COUNT, which is the im_thread column the message and
         * system notice triggers recount.
         */
        public static final String UNREAD_NUM = "unreadCount";
    }

    /**
     * 咨询单 提醒Notice表
     */
    public abstract class AnnouncementInfoSql extends BaseColumn {
        /**
         * Column names of notice_table, which createTableNotice builds. The key column comes from
         * the inherited BaseColumn.ID, so AnnouncementInfoSql.ID and BaseColumn.ID are the same
         * string.
         */
        public static final String PATIENTNAME = "patientname";
        public static final String DOCTORNAME = "doctorname";
        public static final String CONTENT = "content";
        /**
         * createTableNotice declares this column as LONG. Under SQLite's affinity rules that type
         * name gives NUMERIC affinity, so integer values are stored as integers.
         */
        public static final String ORDERTIME = "ordertime";// LONG
        public static final String EXP1 = "exp1";
        public static final String EXP2 = "exp2";
        public static final String EXP3 = "exp3";
        public static final String APPOINTMENTTYPE = "appointmenttype";
    }

    /**
     * 收入清单
     */

    public abstract class IncomeDetailInfoSql extends BaseColumn {
        /**
         * Column names of income_detail_table, which createTableIncome builds. INOUTTYPE,
         * INOUTVALUE and ISGROUP become INTEGER columns there and the others TEXT.
         */
        public static final String MSG = "msg";
        public static final String MONTHDATE = "monthDate";
        public static final String CTIME = "ctime";
        public static final String INOUTTYPE = "inoutType";
        public static final String INOUTVALUE = "inoutValue";//INTEGER
        public static final String LOGID = "logId";
        public static final String ISGROUP = "isgroup";//INTEGER
        public static final String GROUPID = "groupId";
        public static final String DOCTORID = "doctorId";
        public static final String EXP1 = "exp1";
        public static final String EXP2 = "exp2";
        public static final String EXP3 = "exp3";
    }

    /**
     * 每日精读表
     */
    public abstract class ArticleInfoSql extends BaseColumn {
        /**
         * createCollectionArticleInfoTable reads these article names through the
         * CollectionArticleInfoSql subclass, so they become columns of collection_article_info.
         */
        public static final String ARTICLE_ID = "articleId";
        public static final String ARTICLE_PREVIEW_IMG = "previewImg";
        public static final String ARTICLE_TITLE = "title";
        public static final String ARTICLE_SUMMARY = "summary";
        /**
         * Created as TEXT in collection_article_info. Numbers stored here become text, so sorting
         * by this column is lexical: "10" sorts before "9" unless the value is cast.
         */
        public static final String ARTICLE_READCOUNT = "readCount";
        public static final String ARTICLE_TYPE = "type";
        public static final String ARTICLE_MODIFY_DATE = "modifyDate";
        public static final String ARTICLE_URL = "articleUrl";
    }

    /**
     * Adds update time, delete flag and user id to the inherited article names.
     * collection_article_info has all three, with DELETE_FLAG as its only INTEGER column.
     */
    public class CollectionArticleInfoSql extends ArticleInfoSql {
        public static final String UPDATE_TIME = "update_time";
        public static final String DELETE_FLAG = "delete_flag";
        public static final String USER_ID = "userId";// add user id
    }

    /**
     * Names that createBenner uses for the benner table. That table's key is a literal lowercase
     * id, not BaseColumn.ID.
     */
    public class BannerColumn extends BaseColumn {

        public static final String BANNER_NAME = "name";
        public static final String BANNER_IMAGE_URL = "imageUrl";
        public static final String BANNER_TARGET_URL = "targetUrl";
        public static final String BANNER_JUMP_TYPE = "jumpType";
    }

    // 草稿箱
    public class BannerDRAFTBOX extends BaseColumn {
        /**
         * Column names of the draftbox table. CONTENTEXT maps to the column content. The table's
         * key is _id, and it also has a separate plain id int column.
         */
        public static final String MRECIPIENTS = "mRecipients";
        public static final String VOIPACCOUNT = "voipAccount";
        public static final String CONTENTEXT = "content";
        public static final String DOCTORID = "doctorid";
        public static final String STATE = "state";
    }

    /**
     * Static nested, so it holds no reference to any manager. It gets only a Context and a
     * version. All table and trigger creation and every upgrade step live in this class.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Every manager instance opens this same file, whatever subclass it is.
         */
        private static final String DATABASE_NAME = "tumour_doctor.db";
        static final String DBBASE = "";
        private AbstractSQLManager mAbstractSQLManager;
        /**
         * Table names. The trigger SQL and the ALTER and DROP statements in onUpgrade also write
         * several table names directly, so changing a constant alone does not rename the table in
         * those statements.
         */
        static final String TABLE_NOTICE = "notice_table";
        static final String TABLE_INCOME = "income_detail_table";
        static final String TABLES_NAME_IM_SESSION = DBBASE + "im_thread";

        static final String TABLES_NAME_IM_MESSAGE = DBBASE + "im_message";

        /**
         * 系统通知表
         */
        static final String TABLES_NAME_SYSTEM_NOTICE = DBBASE + "system_notice";

        static final String TABLES_REQUST_ADD_BUDDY = DBBASE + "requstaddbuddy";

        static final String TABLES_NAME_GROUPS = DBBASE + "groups";
        static final String TABLES_NAME_GROUPS_NEW = DBBASE + "groups_new";
        // Group members table
        static final String TABLES_NAME_GROUP_MEMBERS = DBBASE + "group_members";
        static final String TABLES_NAME_GROUP_MEMBERS_NEW = DBBASE + "group_members_new";
        // Contact buddies table
        static final String TABLES_NAME_CONTACT = DBBASE + "contacts";//老版的联系人表
        /**
         * Table of follow-up patient reminders, which createPatientsTable builds.
         */
        static final String TABLES_NAME_PATIENTS = DBBASE + "patients";
        //新版的联系人表
        static final String TABLES_NAME_CONTACT_PATIENTS_NEW = DBBASE + "contacts_patients";
        /**
         * Built by createTableForContactsPatients2 with the same column list as contacts_patients.
         */
        static final String TABLES_NAME_CONTACT_PATIENTS_NEW2 = DBBASE + "contacts_patients2";
        //群组联系人表
        static final String GROUPCONTACT = DBBASE + "groupcontacts";
        static final String START_IMAGE = DBBASE + "start_image";

        /**
         * Holds banner name, image URL, target URL, jump type and relationId.
         */
        static final String BENNER = DBBASE + "benner";//首页海报数据库
        /**
         * Unrelated to benner despite the name. createBenner2 gives it a wide set of advertisement
         * fields.
         */
        static final String BENNER2 = DBBASE + "benner2";//首页海报数据库

        // 此表用户存储会诊请求的医生
        public static final String SAME_DEPARTMENT_DOCTOR = DBBASE + "Samedepartmentdoctor";

        static final String TABLES_REQUST_HOSPITAL_ARRANGE = DBBASE + "HospitalArrange";
        /**
         * Has the same layout as HospitaArrngeTips, because both are built from
         * HospitalArrngeTipsColumn names.
         */
        public static final String HOSPITAL_REFERAL_TIPS = DBBASE + "HospitaReferal";
        //此表用户存储医生搜索的历史记录
        static final String DOCTOR_PHONE = DBBASE + "doctorPhonehistory";
        /**
         * Built, together with COLLECTION_ARTICLE_TOW, by createCollectionArticle. The two tables
         * get identical columns.
         */
        static final String COLLECTION_ARTICLE = DBBASE + "collectionarticle";
        /**
         * The second table built from the same createCollectionArticle SQL.
         */
        static final String COLLECTION_ARTICLE_TOW = DBBASE + "collectionarticleTow";
        static final String TABLES_ORDER = DBBASE + "orders";
        static final String DIAGNOSIS_SESSION = DBBASE + "diagnosis_session";//会诊分栏表
        static final String CANCER = DBBASE + "cancer";// 肿瘤表
        static final String HOSPITAL_ARRNGE_TIPS = DBBASE + "HospitaArrngeTips";//红点表
        static final String DRAFTBOX = DBBASE + "draftbox";// 草稿箱
        /**
         * Key and value rows stored per doctorId, in the table built by
         * createTableIncrementLoadInfo.
         */
        static final String TABLE_INCREMENT_LOAD_INFO = DBBASE + "table_increment_load_info";// 记录是否是第一次加载
        /**
         * Private and used only by createDocAnswerModel.
         */
        private static final String TABLES_DOC_ANSWER_MODEL = DBBASE + "doc_answer_model";
        static final String MASSASSISTANT = DBBASE + "massassistant";

        // 常见问题分类表和具体问题的表
        static final String CANCER_CATEGORY = "cancer_category";//常见问题分类表
        static final String ARTICLE_REPOSITORY = "article_repository";

        static final String TABLE_COLLECTION_ARTICLE_INFO = "collection_article_info";//收藏文章列表

        //患者教育工具包
        static final String TOOL_KITS = "patients_educate_tool_kits";
        //标签相关
        static final String PATIENT_TAG = "patient_tag";
        static final String PATIENT_AND_TAG_RELATION = "patient_and_tag_relation";
        static final String MEDICAL_TOOL = "medical_tool";

        /**
         * Uses the fixed file name and passes a null cursor factory, so the platform's default
         * cursors are used.
         */
        public DatabaseHelper(Context context, int version) {
            this(context, DATABASE_NAME, null, version);
        }

        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * Runs only for a brand-new file, inside the helper's transaction. onUpgrade does not run
         * afterwards, so createTables must produce the same end state as running the whole upgrade
         * chain.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        /**
         * Runs inside the helper's transaction when the stored version is lower than the requested
         * one. Any exception rolls back every step, the stored version stays old, and the next
         * open retries the whole chain. For example, oldVersion 29 enters at case 29, runs
         * createBenner2 and createSameDepartmentDoctor, falls through cases 30 and 31, and stops
         * at the break.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // 各分支依次贯穿执行，逐级升级到最新版本
            switch (oldVersion) {
                // Versions 1 through 6 share this entry. A file at any of them gets doctorid added
                // to groups and then every later step.
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    //add colum doctorid  TEXT for groups table!
                    db.execSQL("ALTER TABLE groups ADD COLUMN doctorid" + " TEXT");
                // Adds deleteFlag to groups and creates the four category, repository, collection
                // info and toolkit tables. All four use IF NOT EXISTS, so they are skipped when
                // already present.
                case 7:
                    db.execSQL("ALTER TABLE groups ADD COLUMN deleteFlag" + " TEXT");
                    createCancerCategory(db);
                    createArticleRepository(db);
                    createCollectionArticleInfoTable(db);
                    createToolkitsBean(db);
                case 8:
                    // A plain ALTER, so it depends on requstaddbuddy not having remark yet. The
                    // table is dropped and recreated at the version 18 step, so any data added
                    // here does not survive to the end of the chain.
                    db.execSQL("ALTER TABLE requstaddbuddy ADD COLUMN remark" + " TEXT");
                    createBenner(db);
                case 9:
                // Versions 9 through 11 share this entry. createHospitalArrange is called here and
                // again under case 12. Because of IF NOT EXISTS, the second call does nothing when
                // this one already created the table, and it creates the table for files that
                // enter at 12.
                case 10:
                case 11:
                    createHospitalArrange(db);
                    // SQLite's ADD COLUMN fails if the column already exists. These five plain
                    // ALTERs therefore depend on contacts not having these columns yet at this
                    // point.
                    db.execSQL("ALTER TABLE contacts ADD COLUMN sex" + " TEXT");
                    db.execSQL("ALTER TABLE contacts ADD COLUMN tumorType" + " TEXT");
                    db.execSQL("ALTER TABLE contacts ADD COLUMN birthday" + " TEXT");
                    db.execSQL("ALTER TABLE contacts ADD COLUMN identity" + " TEXT");
                    db.execSQL("ALTER TABLE contacts ADD COLUMN other" + " TEXT");
                case 12:
                    createHospitalArrange(db);
                    createOrder(db);
                    db.execSQL("ALTER TABLE im_thread ADD COLUMN doctorId TEXT");
                    db.execSQL("ALTER TABLE im_message ADD COLUMN doctorId TEXT");
                    // Passes the same db handle, so whatever TumourLauncher.delSQLData runs
                    // becomes part of this upgrade transaction and rolls back with it.
                    TumourLauncher.delSQLData(db);
                case 13:
                case 14:
                case 15:
                    db.execSQL("ALTER TABLE collectionarticle ADD COLUMN previewImg TEXT");
                    db.execSQL("ALTER TABLE collectionarticle ADD COLUMN publishedTime TEXT");
                    // createHospitalArrange already creates countNum. A table built in case 11 or
                    // 12 during this same pass therefore has the column, and the helper skips the
                    // ALTER. Only a table that lacks countNum has it added.
                    addColumnIfMissing(db, "HospitalArrange", "countNum", "INTEGER");
                    createHospitalArrngeTips(db);
                    createDiagnosisSession(db);
                    createCancer(db);
                    db.execSQL("ALTER TABLE contacts ADD COLUMN patientRemark TEXT");
                    db.execSQL("ALTER TABLE contacts ADD COLUMN city TEXT");
                    db.execSQL("ALTER TABLE contacts ADD COLUMN wechatid TEXT");
                    createDRAFTBOX(db);
                case 16:
                case 17:
                    // Versions 16 and 17 share this entry, which adds the medical tool, start
                    // image and mass assistant tables.
                    createMedicalTool(db);
                    createStartImage(db);
                    createMassAssistant(db);
                case 18:
                    // Builds the new contact, group, group member, tag and increment tables at
                    // their current layout. It then drops groups, group_members and requstaddbuddy
                    // with their rows, and recreates requstaddbuddy empty with today's columns.
                    createTableForContactsPatients(db);
                    createTableForGroupNew(db);
                    createTableGroupMembersNew(db);
                    createTableForGroupContacts(db);
                    createTag(db);
                    createPatientAndTagRelation(db);
                    createTableIncrementLoadInfo(db);
                    db.execSQL("DROP TABLE IF EXISTS groups");
                    db.execSQL("DROP TABLE IF EXISTS group_members");
                    db.execSQL("DROP TABLE IF EXISTS requstaddbuddy");
                    createRequestAddBuddy(db);
                case 19:
                    // Drops collectionarticle and its rows. The case 31 step further down this
                    // same path recreates it empty through createCollectionArticle, with the
                    // current column list.
                    db.execSQL("DROP TABLE IF EXISTS collectionarticle");
                    createCollectionArticleInfoTable(db);
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                    // For files that ran case 18 in this same pass, groups_new and
                    // contacts_patients were just created with headImgFlag, so both checks find
                    // the column and skip. The column is added only to tables created without it.
                    addColumnIfMissing(db, "groups_new", "headImgFlag", "int");
                    addColumnIfMissing(db, "contacts_patients", "headImgFlag", "int");
                case 26:
                case 27:
                case 28:
                    createTableNotice(db);
                    createTableIncome(db);
                    // createBenner already includes relationId, so only a benner table built
                    // without that column is altered here.
                    addColumnIfMissing(db, "benner", "relationId", "text");
                case 29:
                    createBenner2(db);
                    createSameDepartmentDoctor(db);
                case 30:
                    createHospitalReferalTips(db);
                case 31:
                    // Last step. Every table here uses IF NOT EXISTS, so a table that already
                    // exists keeps its old columns, and only a missing table gets the current
                    // layout. The break ends the chain.
                    createTableForContactsPatients2(db);
                    createContacts(db);
                    createCollectionArticle(db, COLLECTION_ARTICLE);
                    createCollectionArticle(db, COLLECTION_ARTICLE_TOW);
                    createDoctorSearchHistory(db);
                    break;
                // SQLiteOpenHelper sends a brand-new file to onCreate, never here. Any stored
                // version above 31 reaches default and leaves the schema unchanged.
                default:
                    break;

            }

        }

        private void createTables(SQLiteDatabase db) {
            // The message and session tables must exist before createTriggerForIMessage, and
            // system_notice before createTriggerForSystemNotice, because each trigger names those
            // tables. The remaining tables have no triggers or foreign keys between them, so their
            // order does not matter.
            createTableForIMessage(db);
            createTableForISession(db);
            createTriggerForIMessage(db);

            createTableSystemNotice(db);
            createTriggerForSystemNotice(db);
            createRequestAddBuddy(db);
            createImgInfoTable(db);
            createPatientsTable(db);
            createDocAnswerModel(db);
            createCancerCategory(db);
            createArticleRepository(db);
            createCollectionArticleInfoTable(db);
            createToolkitsBean(db);
            createBenner(db);
            createBenner2(db);
            createSameDepartmentDoctor(db);
            createHospitalArrange(db);
            createOrder(db);
            createDiagnosisSession(db);
            createCancer(db);
            createHospitalArrngeTips(db);
            createDRAFTBOX(db);
            createMedicalTool(db);
            createStartImage(db);
            createMassAssistant(db);
            createTag(db);
            createPatientAndTagRelation(db);
            createTableIncrementLoadInfo(db);
            createTableForGroupNew(db);
            createTableGroupMembersNew(db);
            createTableForGroupContacts(db);
            createTableForContactsPatients(db);
            createTableNotice(db);
            createTableIncome(db);
            createHospitalReferalTips(db);
            createTableForContactsPatients2(db);
            createContacts(db);
            createCollectionArticle(db, COLLECTION_ARTICLE);
            createCollectionArticle(db, COLLECTION_ARTICLE_TOW);
            createDoctorSearchHistory(db);
        }

        /**
         * Adds a column with ALTER TABLE only when the table does not have it yet. The create
         * methods that onUpgrade calls before these steps already define the column, and a
         * second ADD COLUMN would throw and roll the whole upgrade back.
         */
        private static void addColumnIfMissing(SQLiteDatabase db, String table, String column, String type) {
            Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            try {
                int nameIndex = cursor.getColumnIndex("name");
                while (cursor.moveToNext()) {
                    // The match ignores case because SQLite column names are case-insensitive. A
                    // column named countnum would already block an ALTER that adds countNum.
                    if (column.equalsIgnoreCase(cursor.getString(nameIndex))) {
                        return;
                    }
                }
            } finally {
                // The finally block also closes the cursor on the early return from inside the
                // loop.
                cursor.close();
            }
            db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type);
        }

        /**
         * 老版的联系人表（ContactSqlManager）。Has the columns ContactSqlManager reads and writes
         * and the ones onUpgrade adds at 11 and 15.
         */
        private void createContacts(SQLiteDatabase db) {
            // The key is BaseColumn.ID, and every other column is TEXT.
            final String sql = "CREATE TABLE IF NOT EXISTS "
                    + TABLES_NAME_CONTACT
                    + " (" + BaseColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "contact_id TEXT, username TEXT, remark TEXT, phone TEXT, doctorid TEXT, "
                    + "patientsid TEXT, groupid TEXT, showInContacts TEXT, deleteFlag TEXT, "
                    + "rlGroupId TEXT, sex TEXT, tumorType TEXT, birthday TEXT, identity TEXT, "
                    + "other TEXT, patientRemark TEXT, city TEXT, wechatid TEXT"
                    + ")";
            LogUtil.v(TAG + ":" + sql);
            db.execSQL(sql);
        }

        /**
         * 科普文章收藏表（CollectionArticleSqlManager）: collectionarticle and collectionarticleTow
         * have the same layout, the columns that manager reads back.
         */
        private void createCollectionArticle(SQLiteDatabase db, String table) {
            // The same SQL serves both table names, so collectionarticle and collectionarticleTow
            // come out identical. A column added to this list reaches fresh installs, but existing
            // tables get it only through an ALTER in onUpgrade.
            final String sql = "CREATE TABLE IF NOT EXISTS "
                    + table
                    + " (" + BaseColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "articleid TEXT, doctorId TEXT, favorite INTEGER, readCount INTEGER, "
                    + "summary TEXT, modifyDate TEXT, title TEXT, typeNum TEXT, url TEXT, "
                    + "publishedTime TEXT, previewImg TEXT"
                    + ")";
            LogUtil.v(TAG + ":" + sql);
            db.execSQL(sql);
        }

        private void createSameDepartmentDoctor(SQLiteDatabase db) {
            // doctorId is NOT NULL UNIQUE. Under the default conflict handling, inserting a null
            // doctorId or a second row with the same doctorId fails with a constraint error,
            // unless the caller chooses another conflict algorithm. The key column is a lowercase
            // id.
            final String sql = "CREATE TABLE IF NOT EXISTS " + SAME_DEPARTMENT_DOCTOR
                    + "(id integer primary key autoincrement, addState Integer, doctorTel text, doctorName text, doctorId text NOT NULL UNIQUE, doctorHeadimg text)";

            LogUtil.v(TAG + ":" + sql);
            db.execSQL(sql);
        }

        /**
         * The key column is a lowercase id. showPos, userId and equalId are integers, and every
         * other advertisement field is text.
         */
        private void createBenner2(SQLiteDatabase db) {
            final String sql = "CREATE TABLE IF NOT EXISTS "
                    + BENNER2
                    + "(id integer primary key autoincrement, btime text, clientType text,"
                    + " closeState text, ctime text,"
                    + " filterType text ,mtime text,preEvalUsersCount text,remark text,"
                    + "showPos  integer ,showType text ,sitePath text,etime text,userId Integer ," +
                    " imgPath text,visible text,bigadvertis text,centeradvertis text,smalladvertis text," +
                    "titleName text,equalId integer,userPhone text,smallVisible text,equalIduserPhone text" +
                    ")";
            LogUtil.v(TAG + ":" + sql);
            db.execSQL(sql);
        }

        /**
         * An ID key plus doctorid, state and remark, all TEXT, named through
         * HospitalArrngeTipsColumn.
         */
        private void createHospitalArrngeTips(SQLiteDatabase db) {
            final String sql = "CREATE TABLE IF NOT EXISTS "
                    + HOSPITAL_ARRNGE_TIPS
                    + " (" + BaseColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + HospitalArrngeTipsColumn.DOCTORID + " TEXT, "
                    + HospitalArrngeTipsColumn.STATE + " TEXT, " + HospitalArrngeTipsColumn.REMARK
                    + " TEXT " + ")";

            LogUtil.v(TAG + ":" + sql);
            db.execSQL(sql);
        }


        /**
         * Same column list as createHospitalArrngeTips, under the table name HospitaReferal.
         */
        private void createHospitalReferalTips(SQLiteDatabase db) {
            final String sql = "CREATE TABLE IF NOT EXISTS "
                    + HOSPITAL_REFERAL_TIPS
                    + " (" + BaseColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + HospitalArrngeTipsColumn.DOCTORID + " TEXT, "
                    + HospitalArrngeTipsColumn.STATE + " TEXT, " + HospitalArrngeTipsColumn.REMARK
                    + " TEXT " + ")";
            LogUtil.v(TAG + ":" + sql);
            db.execSQL(sql);
        }

        /**
         * countNum is part of the table from creation. The version 15 upgrade step relies on this
         * when addColumnIfMissing finds the column and skips.
         */
        private void createHospitalArrange(SQLiteDatabase db) {
            final String sql = "CREATE TABLE IF NOT EXISTS "
                    + TABLES_REQUST_HOSPITAL_ARRANGE
                    + " (" + BaseColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + RedPointColumn.DATA + " TEXT, " + RedPointColumn.DOCTORID
                    + " TEXT, " + RedPointColumn.COUNTNUM
                    + " INTEGER " + ")";
            LogUtil.v(TAG + ":" + sql);
            db.execSQL(sql);
        }

        private void createOrder(SQLiteDatabase db) {
            // OrderColumn.ID is BaseColumn.ID, inherited. The recipients, state, order id and user
            // id columns are TEXT.
            final String sql = "CREATE TABLE IF NOT EXISTS "
                    + TABLES_ORDER
                    + " ( " + OrderColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + OrderColumn.RECIPIENTS + " TEXT, "
                    + OrderColumn.STATE + " TEXT, " + OrderColumn.ORDER_ID
                    + " TEXT, " + OrderColumn.USER_ID
                    + " TEXT " + ")";
            LogUtil.v(TAG + ":" + sql);
            db.execSQL(sql);
        }

        private void createDoctorSearchHistory(SQLiteDatabase db) {

            // DOCTRO_PHONE maps to doctorPhone, which is a separate column from the literal
            // doctorTel added further down.
            final String sql = "CREATE TABLE IF NOT EXISTS "
                    + DOCTOR_PHONE
                    + " ( " + DoctorSearchHistoryColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + DoctorSearchHistoryColumn.DOCTOR_ID + " TEXT, "
                    + DoctorSearchHistoryColumn.DOCTOR_NAME + " TEXT, "
                    + DoctorSearchHistoryColumn.DOCTRO_PHONE + " TEXT, "
                    + DoctorSearchHistoryColumn.STATE + " TEXT, "
                    // DoctorSearchHistorySQLManager inserts DepartmentDoctorBean.buildContentValues()
                    + "doctorTel TEXT, addState INTEGER, doctorHeadimg TEXT"
                    + ")";
            LogUtil.v(TAG + ":" + sql);
            db.execSQL(sql);
        }

        private void createRequestAddBuddy(SQLiteDatabase db) {
            // The actual column names are the constant values: PATIENT_ID maps to request_id and
            // HEADURL to picurl. type and state are integers, and the rest are text.
            final String sql = "CREATE TABLE IF NOT EXISTS "
                    + TABLES_REQUST_ADD_BUDDY
                    + " (" + BaseColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + RequestAddBuddyColumn.PATIENT_ID + " TEXT, "
                    + RequestAddBuddyColumn.TYPE + " INTEGER, "
                    + RequestAddBuddyColumn.PATIENT_NAME + " TEXT, "
                    + RequestAddBuddyColumn.HEADURL
                    + " TEXT, " + RequestAddBuddyColumn.DOCTORID
                    + " TEXT, " + RequestAddBuddyColumn.REMARK
                    + " TEXT, " + RequestAddBuddyColumn.GROUP_ID
                    + " TEXT, " + RequestAddBuddyColumn.GROUP_NAME + " text"
                    + ", " + RequestAddBuddyColumn.STATE
                    + " integer"
                    + ")";
            LogUtil.v(TAG + ":" + sql);
            db.execSQL(sql);
        }

        private void createTableForContactsPatients(SQLiteDatabase db) {
            // HEADURL maps to the column named remark. type, updateTime and headImgFlag are
            // INTEGER, and the rest TEXT. createTableForContactsPatients2 repeats this list, so a
            // column added here must also be added there for the two tables to stay alike.
            final String sql = "CREATE TABLE IF NOT EXISTS "
                    + TABLES_NAME_CONTACT_PATIENTS_NEW
                    + " (" + BaseColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    ContactsColumn.CONTACT_ID + " TEXT, " +
                    ContactsColumn.TYPE + " INTEGER, " +
                    ContactsColumn.USERNAME + " TEXT, " +
                    ContactsColumn.SUBACCOUNT + " TEXT, " +
                    ContactsColumn.TOKEN + " TEXT, " +
                    ContactsColumn.SUBTOKEN + " TEXT, " +
                    ContactsColumn.HEADURL + " TEXT, " +
                    ContactsColumn.PHONE + " TEXT, " +
                    ContactsColumn.DOCTORID + " TEXT, " +
                    ContactsColumn.PATIENTSID + " TEXT, " +
                    ContactsColumn.DELETEFLAG + " TEXT, " +
                    ContactsColumn.UPDATETIME + " INTEGER, " +
                    ContactsColumn.SEX + " TEXT, " +
                    ContactsColumn.TUMORTYPE + " TEXT, " +
                    ContactsColumn.CANCERTYPENAME + " TEXT, " +
                    ContactsColumn.BIRTHDAY + " TEXT, " +
                    ContactsColumn.IDENTITY + " TEXT, " +
                    ContactsColumn.OTHER + " TEXT, " +
                    ContactsColumn.PATIENTREMARK + " TEXT, " +
                    ContactsColumn.CITY + " TEXT, " +
                    ContactsColumn.WECHATID + " TEXT, " +
                    ContactsColumn.HOSPITALNO + " TEXT, " +
                    ContactsColumn.RLGROUPID + " TEXT, " +
                    ContactsColumn.GROUPID + " TEXT, " +
                    ContactsColumn.GROUPNAME + " TEXT, " +
                    ContactsColumn.SHOWINCONTACTS + " TEXT, " +
                    ContactsColumn.ISGROUPCHAT + " TEXT, " +
                    ContactsColumn.GROUP_HEAD_IMG_FLAG + " INTEGER " +
                    ")";
            LogUtil.v(TAG + ":" + sql);
            db.execSQL(sql);
        }

        private void createTableForContactsPatients2(SQLiteDatabase db) {
            // Same column list as createTableForContactsPatients, for contacts_patients2. The
            // table has its own ID sequence.
            final String sql = "CREATE TABLE IF NOT EXISTS "
                    + TABLES_NAME_CONTACT_PATIENTS_NEW2
                    + " (" + BaseColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    ContactsColumn.CONTACT_ID + " TEXT, " +
                    ContactsColumn.TYPE + " INTEGER, " +
                    ContactsColumn.USERNAME + " TEXT, " +
                    ContactsColumn.SUBACCOUNT + " TEXT, " +
                    ContactsColumn.TOKEN + " TEXT, " +
                    ContactsColumn.SUBTOKEN + " TEXT, " +
                    ContactsColumn.HEADURL + " TEXT, " +
                    ContactsColumn.PHONE + " TEXT, " +
                    ContactsColumn.DOCTORID + " TEXT, " +
                    ContactsColumn.PATIENTSID + " TEXT, " +
                    ContactsColumn.DELETEFLAG + " TEXT, " +
                    ContactsColumn.UPDATETIME + " INTEGER, " +
                    ContactsColumn.SEX + " TEXT, " +
                    ContactsColumn.TUMORTYPE + " TEXT, " +
                    ContactsColumn.CANCERTYPENAME + " TEXT, " +
                    ContactsColumn.BIRTHDAY + " TEXT, " +
                    ContactsColumn.IDENTITY + " TEXT, " +
                    ContactsColumn.OTHER + " TEXT, " +
                    ContactsColumn.PATIENTREMARK + " TEXT, " +
                    ContactsColumn.CITY + " TEXT, " +
                    ContactsColumn.WECHATID + " TEXT, " +
                    ContactsColumn.HOSPITALNO + " TEXT, " +
                    ContactsColumn.RLGROUPID + " TEXT, " +
                    ContactsColumn.GROUPID + " TEXT, " +
                    ContactsColumn.GROUPNAME + " TEXT, " +
                    ContactsColumn.SHOWINCONTACTS + " TEXT, " +
                    ContactsColumn.ISGROUPCHAT + " TEXT, " +
                    ContactsColumn.GROUP_HEAD_IMG_FLAG + " INTEGER " +
                    ")";
            LogUtil.v(TAG + ":" + sql);
            db.execSQL(sql);
        }

        private void createTableForGroupContacts(SQLiteDatabase db) {
            // Every column apart from the key is TEXT. Its showincontacts value differs in case
            // from the showInContacts used by other tables, which SQLite treats as the same name.
            final String sql = "CREATE TABLE IF NOT EXISTS "
                    + GROUPCONTACT
                    + " (" + BaseColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    GroupContactsColumn.DOCTORID + " TEXT, " +
                    GroupContactsColumn.PATIENTSID + " TEXT, " +
                    GroupContactsColumn.SHOWINCONTACTS + " TEXT, " +
                    GroupContactsColumn.GROUPID + " TEXT, " +
                    GroupContactsColumn.FROMDOCTORID + " TEXT, " +
                    GroupContactsColumn.FROMDOCTORNAME + " TEXT, " +
                    GroupContactsColumn.DELETEFLAG + " TEXT, " +
                    GroupContactsColumn.CONTACTID + " TEXT " +
                    ")";
            LogUtil.v(TAG + ":" + sql);
            db.execSQL(sql);
        }

        private void createTableForIMessage(SQLiteDatabase db) {
            // msgid is UNIQUE ON CONFLICT ABORT, so inserting a second row with an existing msgid
            // fails that statement. Several rows may still have a null msgid, because SQLite
            // treats NULLs as distinct for UNIQUE. The triggers name sid, createdTime, text,
            // box_type, state, msgType and isRead directly, so changing these IMessageColumn
            // values means editing the trigger SQL too.
            final String sql = "CREATE TABLE IF NOT EXISTS "
                    + TABLES_NAME_IM_MESSAGE
                    + " (" + BaseColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + IMessageColumn.MESSAGE_ID + " TEXT UNIQUE ON CONFLICT ABORT, "
                    + IMessageColumn.OWN_THREAD_ID + " INTEGER, "
                    + IMessageColumn.CREATE_DATE + " TEXT, "
                    + IMessageColumn.RECEIVE_DATE + " TEXT, "
                    + IMessageColumn.sender + " TEXT, "
                    + IMessageColumn.BODY + " TEXT, "
                    + IMessageColumn.USER_DATA + " TEXT, "
                    + IMessageColumn.FILE_URL + " TEXT, "
                    + IMessageColumn.FILE_PATH + " TEXT, "
                    + IMessageColumn.BOX_TYPE + " INTEGER DEFAULT 0, "
                    + IMessageColumn.SEND_STATUS + " INTEGER DEFAULT 0, "
                    + IMessageColumn.MESSAGE_TYPE + " INTEGER DEFAULT 0, "
                    + IMessageColumn.READ_STATUS + "  INTEGER DEFAULT 0, "
                    + IMessageColumn.DURATION + "  INTEGER DEFAULT 0, "
                    + IMessageColumn.DOCTORID + " TEXT "
                    + ")";
            LogUtil.v(TAG + ":" + sql);
            db.execSQL(sql);
        }

        private void createTableForISession(SQLiteDatabase db) {

            // contactid must be non-null. unreadCount, text, dateTime, boxType, sendStatus, type
            // and SumCount are rewritten by the im_message and system_notice triggers, so values
            // written here directly are overwritten on the next trigger run.
            final String sql = "CREATE TABLE IF NOT EXISTS "
                    + TABLES_NAME_IM_SESSION
                    + " (" + BaseColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + IThreadColumn.THREAD_ID + " INTEGER, "
                    + IThreadColumn.CONTACT_ID + " TEXT NOT NULL, "
                    + IThreadColumn.UNREAD_COUNT + "  INTEGER, "
                    + IThreadColumn.SNIPPET + "  TEXT, "
                    + IThreadColumn.DATE + "  TEXT, "
                    + IThreadColumn.BOX_TYPE + " INTEGER DEFAULT 0, "
                    + IThreadColumn.SEND_STATUS + " INTEGER DEFAULT 0, "
                    + IThreadColumn.MESSAGE_TYPE + " INTEGER DEFAULT 0, "
                    + IThreadColumn.MESSAGE_COUNT + " INTEGER DEFAULT 0, "
                    + IThreadColumn.DOCTORID + "  TEXT "
                    + ")";

            LogUtil.v(TAG + ":" + sql);
            db.execSQL(sql);
        }

        /**
         * 系统通知表
         *
         * @param db
         */
        private void createTableSystemNotice(SQLiteDatabase db) {

            // notice_id is unique with ABORT on conflict. sid holds the ID of the im_thread row a
            // notice belongs to. declared and dateCreated are the fields the triggers copy into
            // that thread.
            final String sql = "CREATE TABLE IF NOT EXISTS "
                    + TABLES_NAME_SYSTEM_NOTICE
                    + " (" + BaseColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + SystemNoticeColumn.NOTICE_ID + " TEXT UNIQUE ON CONFLICT ABORT, "
                    + SystemNoticeColumn.OWN_THREAD_ID + " INTEGER, "
                    + SystemNoticeColumn.ADMIN + " TEXT, "
                    + SystemNoticeColumn.NOTICE_VERIFYMSG + " TEXT, "
                    + SystemNoticeColumn.NOTICE_GROUPID + " TEXT, "
                    + SystemNoticeColumn.NOTICE_OPERATION_STATE + "  INTEGER, "
                    + SystemNoticeColumn.NOTICE_READ_STATUS + "  INTEGER, "
                    + SystemNoticeColumn.NOTICE_TYPE + "  INTEGER, "
                    + SystemNoticeColumn.NOTICE_DATECREATED + " TEXT, "
                    + SystemNoticeColumn.NOTICE_WHO + " TEXT "
                    + ")";
            LogUtil.v(TAG + ":" + sql);
            db.execSQL(sql);
        }

        /**
         * Creates five triggers that tie im_message to im_thread. Each uses IF NOT EXISTS, so on a
         * database that already has a trigger of that name, changed SQL here takes effect only
         * after that trigger is dropped. The trigger SQL writes im_thread.id in lowercase, which
         * matches the ID key because SQLite resolves column names without regard to case.
         */
        private void createTriggerForIMessage(SQLiteDatabase db) {
            // 删除主体后触发器删除 缩略中的指定会话
            String sql = "CREATE TRIGGER IF NOT EXISTS delete_obsolete_threads_im AFTER DELETE ON "
                    + TABLES_NAME_IM_MESSAGE
                    + " BEGIN "
                    + "   DELETE FROM "
                    + TABLES_NAME_IM_SESSION
                    + " WHERE id = old.sid "
                    + "AND id NOT IN ( SELECT sid FROM "
                    + TABLES_NAME_IM_MESSAGE
                    + "); END;";

            LogUtil.d(LogUtil.getLogUtilsTag(AbstractSQLManager.class), sql);

            // After a message is deleted, its thread is removed only if no remaining message has
            // that sid. For example, deleting the last message of thread 5 removes thread 5, while
            // deleting one of three leaves it.
            db.execSQL(sql);

            // 删除主体后触发器删除更新它所在会话状态
            sql = "CREATE TRIGGER IF NOT EXISTS im_update_thread_on_delete AFTER DELETE ON "
                    + TABLES_NAME_IM_MESSAGE
                    + " BEGIN   UPDATE "
                    + TABLES_NAME_IM_SESSION
                    + " SET SumCount = (SELECT COUNT(im_message.id) FROM im_message LEFT JOIN im_thread ON im_thread.id = sid WHERE sid = old.sid AND im_message.box_type != 3 )   WHERE im_thread.id = old.sid;   "

                    + "UPDATE "
                    + TABLES_NAME_IM_SESSION
                    + " SET unreadCount =(SELECT COUNT(*) FROM "
                    + TABLES_NAME_IM_MESSAGE
                    + " WHERE isRead = 0 AND box_type = 1 AND sid = old.sid)  WHERE im_thread.id = old.sid;   "

                    + "UPDATE "
                    + TABLES_NAME_IM_SESSION
                    + " SET text = (SELECT text FROM (SELECT createdTime, text AS text, sid FROM "
                    + TABLES_NAME_IM_MESSAGE + ")"
                    + "    WHERE sid = old.sid ORDER BY createdTime DESC LIMIT 1)"
                    + "   WHERE im_thread.id = old.sid;   "

                    + "UPDATE "
                    + TABLES_NAME_IM_SESSION
                    + " SET dateTime ="
                    + "    (SELECT createdTime FROM (SELECT createdTime, sid FROM "
                    + TABLES_NAME_IM_MESSAGE
                    + ")"
                    + "    WHERE sid = old.sid ORDER BY createdTime DESC LIMIT 1)"
                    + "   WHERE im_thread.id = old.sid;   "

                    + "UPDATE "
                    + TABLES_NAME_IM_SESSION
                    + " SET boxType = (SELECT box_type FROM (SELECT createdTime, box_type, sid FROM "
                    + TABLES_NAME_IM_MESSAGE + ")"
                    + "    WHERE sid = old.sid ORDER BY createdTime DESC LIMIT 1)"
                    + "   WHERE im_thread.id = old.sid;   "

                    + "UPDATE "
                    + TABLES_NAME_IM_SESSION
                    + " SET sendStatus = (SELECT state FROM (SELECT createdTime, state, sid FROM "
                    + TABLES_NAME_IM_MESSAGE + ")"
                    + "    WHERE sid = old.sid ORDER BY createdTime DESC LIMIT 1)"
                    + "   WHERE im_thread.id = old.sid;   "

                    + "UPDATE "
                    + TABLES_NAME_IM_SESSION
                    + " SET type = (SELECT msgType FROM (SELECT createdTime, msgType, sid FROM "
                    + TABLES_NAME_IM_MESSAGE
                    + ")"
                    + "    WHERE sid = old.sid ORDER BY createdTime DESC LIMIT 1)"
                    + "   WHERE im_thread.id = old.sid;   "
                    + "END;";

            LogUtil.d(LogUtil.getLogUtilsTag(AbstractSQLManager.class), sql);
            // After a delete, SumCount counts the thread's messages whose box_type is not 3, and
            // unreadCount counts those with isRead 0 and box_type 1. text, dateTime, boxType,
            // sendStatus and type are copied from the newest message by createdTime. createdTime
            // is TEXT, so "newest" follows string order, where "99" sorts after "100". With no
            // messages left, each subquery yields NULL.
            db.execSQL(sql);

            sql = "CREATE TRIGGER IF NOT EXISTS im_update_thread_on_insert AFTER INSERT ON "
                    + TABLES_NAME_IM_MESSAGE
                    + " BEGIN  UPDATE "
                    + TABLES_NAME_IM_SESSION
                    + " SET dateTime = new.createdTime,text = new.text, boxType=new.box_type,sendStatus=new.state,type=new.msgType WHERE im_thread.id = new.sid; "
                    + "UPDATE "
                    + TABLES_NAME_IM_SESSION
                    + " SET SumCount = (SELECT COUNT(im_message.id) FROM im_message LEFT JOIN im_thread ON im_thread.id = sid WHERE sid = new.sid AND im_message.box_type != 3 )   WHERE im_thread.id = new.sid;"
                    + "   UPDATE "
                    + TABLES_NAME_IM_SESSION
                    + " SET unreadCount =(SELECT COUNT(*) FROM "
                    + TABLES_NAME_IM_MESSAGE
                    + " WHERE isRead = 0 AND box_type = 1 AND sid = new.sid)  WHERE im_thread.id = new.sid; " + " END;";

            LogUtil.d(LogUtil.getLogUtilsTag(AbstractSQLManager.class), sql);
            // On insert, the new row's createdTime, text, box_type, state and msgType are written
            // straight into its thread without comparing against older messages. The row inserted
            // last therefore becomes the thread's snapshot whatever its createdTime. The trigger
            // then recounts SumCount and unreadCount as the delete trigger does.
            db.execSQL(sql);

            sql = "CREATE TRIGGER IF NOT EXISTS im_update_thread_read_on_update AFTER  UPDATE OF isRead  ON "
                    + TABLES_NAME_IM_MESSAGE
                    + " BEGIN   "

                    + "UPDATE "
                    + TABLES_NAME_IM_SESSION
                    + " SET unreadCount =(SELECT COUNT(*) FROM "
                    + TABLES_NAME_IM_MESSAGE
                    + " WHERE isRead = 0 AND box_type = 1 AND sid = old.sid)  WHERE im_thread.id = old.sid; "
                    + "END;";

            LogUtil.d(LogUtil.getLogUtilsTag(AbstractSQLManager.class), sql);
            // Fires only when isRead is among the columns being updated. It recounts unreadCount,
            // and no other field, for the thread named by old.sid.
            db.execSQL(sql);

            sql = "CREATE TRIGGER IF NOT EXISTS im_update_thread_on_update AFTER  UPDATE ON "
                    + TABLES_NAME_IM_MESSAGE
                    + " BEGIN   "
                    + "UPDATE "
                    + TABLES_NAME_IM_SESSION
                    + " SET dateTime = (SELECT createdTime FROM (SELECT createdTime, sid FROM "
                    + TABLES_NAME_IM_MESSAGE
                    + ") WHERE sid = old.sid ORDER BY createdTime DESC LIMIT 1)"
                    + "   WHERE im_thread.id = old.sid;   "

                    + "UPDATE "
                    + TABLES_NAME_IM_SESSION
                    + " SET text = (SELECT text FROM (SELECT createdTime, text AS text, sid FROM "
                    + TABLES_NAME_IM_MESSAGE
                    + ") WHERE sid = old.sid ORDER BY createdTime DESC LIMIT 1)"
                    + "   WHERE im_thread.id = old.sid;   "

                    + "UPDATE "
                    + TABLES_NAME_IM_SESSION
                    + " SET boxType = (SELECT box_type FROM (SELECT createdTime, box_type, sid FROM "
                    + TABLES_NAME_IM_MESSAGE
                    + ") WHERE sid = old.sid ORDER BY createdTime DESC LIMIT 1)"
                    + "   WHERE im_thread.id = old.sid;   "

                    + "UPDATE "
                    + TABLES_NAME_IM_SESSION
                    + " SET sendStatus = (SELECT state FROM (SELECT createdTime, state, sid FROM "
                    + TABLES_NAME_IM_MESSAGE
                    + ") WHERE sid = old.sid ORDER BY createdTime DESC LIMIT 1)"
                    + "   WHERE im_thread.id = old.sid;   " + "END;";

            LogUtil.d(LogUtil.getLogUtilsTag(AbstractSQLManager.class), sql);
            // Fires on every update, including the isRead ones that also fire the previous
            // trigger. It refreshes dateTime, text, boxType and sendStatus from the newest message
            // but leaves type, SumCount and unreadCount alone. It keys on old.sid, so if an update
            // moves a message to another sid, only the old thread is refreshed.
            db.execSQL(sql);

            sql = "CREATE TRIGGER IF NOT EXISTS thread_update_im_on_delete AFTER DELETE ON "
                    + TABLES_NAME_IM_SESSION + " BEGIN " + "DELETE FROM " + TABLES_NAME_IM_MESSAGE
                    + " WHERE sid = old.ID;" + "END;";

            LogUtil.d(LogUtil.getLogUtilsTag(AbstractSQLManager.class), sql);
            // Deleting a thread deletes its messages. Their delete triggers then try to update a
            // thread row that is already gone, and match nothing.
            db.execSQL(sql);
        }

        /**
         * System notices share im_thread rows with messages, and these triggers write the same
         * summary columns from system_notice. boxType and sendStatus are set to the ordinals of
         * ECMessage.Direction.RECEIVE and ECMessage.MessageStatus.SUCCESS. Those ordinals are
         * fixed in the SQL text when it is built, so an existing trigger keeps the numbers it was
         * created with. type is set to the literal 1000.
         */
        private void createTriggerForSystemNotice(SQLiteDatabase db) {
            // 删除主体后触发器删除更新它所在会话状态
            String sql = "CREATE TRIGGER IF NOT EXISTS system_update_thread_on_delete AFTER DELETE ON "
                    + TABLES_NAME_SYSTEM_NOTICE
                    + " BEGIN   UPDATE "
                    + TABLES_NAME_IM_SESSION
                    + " SET SumCount = (SELECT COUNT(system_notice.id) FROM system_notice LEFT JOIN im_thread ON im_thread.id = sid WHERE sid = old.sid)  WHERE im_thread.id = old.sid;   "

                    + "UPDATE "
                    + TABLES_NAME_IM_SESSION
                    + " SET unreadCount =(SELECT COUNT(*) FROM "
                    + TABLES_NAME_SYSTEM_NOTICE
                    + " WHERE isRead = 0 AND sid = old.sid)  WHERE im_thread.id = old.sid;   "

                    + "UPDATE "
                    + TABLES_NAME_IM_SESSION
                    + " SET text = (SELECT text FROM (SELECT dateCreated, declared AS text, sid FROM "
                    + TABLES_NAME_SYSTEM_NOTICE + ")" + "    WHERE sid = old.sid ORDER BY dateCreated DESC LIMIT 1)"
                    + "   WHERE im_thread.id = old.sid;   "

                    + "UPDATE "
                    + TABLES_NAME_IM_SESSION
                    + " SET dateTime ="
                    + "    (SELECT dateCreated FROM (SELECT dateCreated, sid FROM "
                    + TABLES_NAME_SYSTEM_NOTICE
                    + ")"
                    + "    WHERE sid = old.sid ORDER BY dateCreated DESC LIMIT 1)"
                    + "   WHERE im_thread.id = old.sid;   "

                    + "UPDATE "
                    + TABLES_NAME_IM_SESSION
                    + " SET boxType = "
                    + ECMessage.Direction.RECEIVE.ordinal()
                    + " WHERE im_thread.id = old.sid; "

                    + "UPDATE "
                    + TABLES_NAME_IM_SESSION
                    + " SET sendStatus = "
                    + ECMessage.MessageStatus.SUCCESS.ordinal()
                    + " WHERE im_thread.id = old.sid;   "

                    + "UPDATE "
                    + TABLES_NAME_IM_SESSION
                    + " SET type = 1000 WHERE im_thread.id = old.sid;   "
                    + "END;";

            LogUtil.d(LogUtil.getLogUtilsTag(AbstractSQLManager.class), sql);
            // After a notice is deleted, SumCount counts every notice with that sid, with no
            // box_type filter, and unreadCount counts those with isRead 0. text comes from
            // declared, and dateTime from the notice with the greatest dateCreated.
            db.execSQL(sql);

            sql = "CREATE TRIGGER IF NOT EXISTS system_update_thread_on_insert AFTER INSERT ON "
                    + TABLES_NAME_SYSTEM_NOTICE
                    + " BEGIN  UPDATE "
                    + TABLES_NAME_IM_SESSION
                    + " SET dateTime = new.dateCreated,text = new.declared,boxType="
                    + ECMessage.Direction.RECEIVE.ordinal()
                    + ","
                    + "sendStatus="
                    + ECMessage.MessageStatus.SUCCESS.ordinal() + ",type=1000" +
                    " WHERE im_thread.id = new.sid; "
                    + "UPDATE "
                    + TABLES_NAME_IM_SESSION
                    + " SET SumCount = (SELECT COUNT(system_notice.id) FROM system_notice LEFT JOIN im_thread ON im_thread.id = sid WHERE sid = new.sid  )   WHERE im_thread.id = new.sid;"
                    + "   UPDATE "
                    + TABLES_NAME_IM_SESSION
                    + " SET unreadCount =(SELECT COUNT(*) FROM "
                    + TABLES_NAME_SYSTEM_NOTICE
                    + " WHERE isRead = 0  AND sid = new.sid)  WHERE im_thread.id = new.sid; " + " END;";

            LogUtil.d(LogUtil.getLogUtilsTag(AbstractSQLManager.class), sql);
            // On insert, the new notice's dateCreated and declared, together with the fixed
            // boxType, sendStatus and type, are written to its thread. Both counts are then
            // recomputed for new.sid.
            db.execSQL(sql);

            sql = "CREATE TRIGGER IF NOT EXISTS system_update_thread_read_on_update AFTER  UPDATE OF isRead  ON "
                    + TABLES_NAME_SYSTEM_NOTICE
                    + " BEGIN   "

                    + "UPDATE "
                    + TABLES_NAME_IM_SESSION
                    + " SET unreadCount =(SELECT COUNT(*) FROM "
                    + TABLES_NAME_SYSTEM_NOTICE
                    + " WHERE isRead = 0 AND sid = old.sid)  WHERE im_thread.id = old.sid; "
                    + "END;";

            LogUtil.d(LogUtil.getLogUtilsTag(AbstractSQLManager.class), sql);
            // Fires only when isRead is among the updated columns, and recounts unreadCount for
            // old.sid.
            db.execSQL(sql);

            sql = "CREATE TRIGGER IF NOT EXISTS system_update_thread_on_update AFTER  UPDATE ON "
                    + TABLES_NAME_SYSTEM_NOTICE
                    + " BEGIN   "
                    + "UPDATE "
                    + TABLES_NAME_IM_SESSION
                    + " SET dateTime = (SELECT dateCreated FROM (SELECT dateCreated, sid FROM "
                    + TABLES_NAME_SYSTEM_NOTICE
                    + ") WHERE sid = old.sid ORDER BY dateCreated DESC LIMIT 1)"
                    + "   WHERE im_thread.id = old.sid;   "

                    + "UPDATE "
                    + TABLES_NAME_IM_SESSION
                    + " SET text = (SELECT text FROM (SELECT dateCreated, declared AS text, sid FROM "
                    + TABLES_NAME_SYSTEM_NOTICE
                    + ") WHERE sid = old.sid ORDER BY dateCreated DESC LIMIT 1)"
                    + "   WHERE im_thread.id = old.sid;   "

                    + "UPDATE "
                    + TABLES_NAME_IM_SESSION
                    + " SET boxType = "
                    + ECMessage.Direction.RECEIVE.ordinal()
                    + " WHERE im_thread.id = old.sid; "

                    + "UPDATE "
                    + TABLES_NAME_IM_SESSION
                    + " SET sendStatus = "
                    + ECMessage.MessageStatus.SUCCESS.ordinal()
                    + " WHERE im_thread.id = old.sid;   "

                    + "END;";

            LogUtil.d(LogUtil.getLogUtilsTag(AbstractSQLManager.class), sql);
            // Fires on any update. It refreshes dateTime and text from the newest notice and
            // rewrites the fixed boxType and sendStatus, but leaves type and both counts as they
            // were.
            db.execSQL(sql);

            // 删除缩略的时候删除主体
            sql = "CREATE TRIGGER IF NOT EXISTS thread_update_system_on_delete AFTER DELETE ON "
                    + TABLES_NAME_IM_SESSION + " BEGIN " + "DELETE FROM " + TABLES_NAME_SYSTEM_NOTICE
                    + " WHERE sid = old.ID;" + "END;";

            LogUtil.d(LogUtil.getLogUtilsTag(AbstractSQLManager.class), sql);
            // This trigger and thread_update_im_on_delete both fire on each im_thread delete, so
            // removing a thread clears its messages and its system notices.
            db.execSQL(sql);
        }

        /**
         * 图片信息表
         *
         * @param db
         */
        private static void createImgInfoTable(SQLiteDatabase db) {

            // The table name and every column are written literally here, with no constant class
            // behind them.
            final String sql = "CREATE TABLE IF NOT EXISTS "
                    + "imginfo"
                    + " ( " + "ID" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "msgSvrId" + " TEXT, "
                    + "offset" + " INTEGER, "
                    + "totalLen" + " INTEGER, "
                    + "bigImgPath" + " TEXT, "
                    + "thumbImgPath" + " TEXT, "
                    + "createtime" + " TEXT, "
                    + "msglocalid" + " TEXT, "
                    + "status" + " INTEGER, "
                    + "nettimes" + " TEXT "
                    + ")";
            LogUtil.v(TAG + ":" + sql);
            db.execSQL(sql);
        }

        /**
         * 回访患者表
         *
         * @param db
         */
        private static void createPatientsTable(SQLiteDatabase db) {
            // The key is a lowercase id. remindId, userId, docId and confirm are integers, and the
            // rest text.
            final String sql = "CREATE TABLE IF NOT EXISTS "
                    + TABLES_NAME_PATIENTS
                    + "(" + "id" + " integer primary key autoincrement, "
                    + "remindId" + " integer, "
                    + "userId" + " integer, "
                    + "docId" + " integer, "
                    + "date" + " text, "
                    + "patient" + " text, "
                    + "content" + " text, "
                    + "confirm" + " integer, "
                    + "updateTime" + " text "
                    + ")";
            LogUtil.v(TAG + ":" + sql);
            db.execSQL(sql);
        }

        /**
         * 医生答复模块
         *
         * @param db
         */
        private static void createDocAnswerModel(SQLiteDatabase db) {
            // The key is a lowercase id. modelId is an integer and the rest text.
            final String sql = "CREATE TABLE IF NOT EXISTS "
                    + TABLES_DOC_ANSWER_MODEL
                    + "(" + "id" + " integer primary key autoincrement, "
                    + "modelId" + " integer, "
                    + "modelName" + " text, "
                    + "modelContent" + " text, "
                    + "updateTime" + " text, "
                    + "commonModule" + " text, "
                    + "type" + " text "
                    + ")";
            LogUtil.v(TAG + ":" + sql);
            db.execSQL(sql);
        }

        private static void createCancerCategory(SQLiteDatabase db) {
            // The key is a lowercase id. cancerId is an integer and the rest text.
            final String sql = "CREATE TABLE IF NOT EXISTS "
                    + CANCER_CATEGORY
                    + "(" + "id" + " integer primary key autoincrement, "
                    + "cancerId" + " integer, "
                    + "cancerName" + " text, "
                    + "summary" + " text, "
                    + "previewImg" + " text, "
                    + "updateTime" + " text "
                    + ")";
            LogUtil.v(TAG + ":" + sql);
            db.execSQL(sql);
        }

        private static void createArticleRepository(SQLiteDatabase db) {
            // The key is a lowercase id. articleRepositoryId is an integer and the other two
            // columns text.
            final String sql = "CREATE TABLE IF NOT EXISTS "
                    + ARTICLE_REPOSITORY
                    + "(" + "id" + " integer primary key autoincrement, "
                    + "articleRepositoryId" + " integer, "
                    + "articleRepositoryName" + " text, "
                    + "updateTime" + " text "
                    + ")";
            LogUtil.v(TAG + ":" + sql);
            db.execSQL(sql);
        }

        private void createCollectionArticleInfoTable(SQLiteDatabase db) {
            // This is the collection_article_info table that the version 7 and 19 upgrade steps
            // create. deleteFlag is its only INTEGER column, and readCount is stored as TEXT.
            final String sql = "CREATE TABLE IF NOT EXISTS "
                    + TABLE_COLLECTION_ARTICLE_INFO
                    + " (" + BaseColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + CollectionArticleInfoSql.ARTICLE_ID + " TEXT, "
                    + CollectionArticleInfoSql.USER_ID + " TEXT, "
                    + CollectionArticleInfoSql.ARTICLE_TITLE + " TEXT, "
                    + CollectionArticleInfoSql.ARTICLE_SUMMARY + " TEXT, "
                    + CollectionArticleInfoSql.ARTICLE_READCOUNT + " TEXT,"
                    + CollectionArticleInfoSql.ARTICLE_TYPE + " TEXT, "
                    + CollectionArticleInfoSql.DELETE_FLAG + " INTEGER, "
                    + CollectionArticleInfoSql.ARTICLE_URL + " TEXT, "
                    + CollectionArticleInfoSql.UPDATE_TIME + " TEXT, "
                    + CollectionArticleInfoSql.ARTICLE_MODIFY_DATE + " TEXT, "
                    + CollectionArticleInfoSql.ARTICLE_PREVIEW_IMG + " TEXT "
                    + ")";
            LogUtil.v(TAG + ":" + sql);
            db.execSQL(sql);
        }


        /**
         * 创建推荐工具包
         *
         * @param db
         */
        private void createToolkitsBean(SQLiteDatabase db) {
            // The key is a lowercase id, and all four toolkit fields are text.
            final String sql = "CREATE TABLE IF NOT EXISTS " + TOOL_KITS
                    + "(" + "id" + " integer primary key autoincrement, "
                    + "mToolkitsUrl" + " text, "
                    + "mToolkitsName" + " text, "
                    + "mToolkitsFlag" + " text, "
                    + "actionUrl" + " text "
                    + ")";
            LogUtil.v(TAG + ":" + sql);
            db.execSQL(sql);
        }

        private void createBenner(SQLiteDatabase db) {
            // relationId is part of the table from creation, so addColumnIfMissing skips it on
            // files built by this method.
            final String sql = "CREATE TABLE IF NOT EXISTS " + BENNER
                    + "(" + "id" + " integer primary key autoincrement, "
                    + "relationId" + " text, "
                    + BannerColumn.BANNER_NAME + " text, "
                    + BannerColumn.BANNER_IMAGE_URL + " text, "
                    + BannerColumn.BANNER_TARGET_URL + " text, "
                    + BannerColumn.BANNER_JUMP_TYPE + " text "
                    + ")";
            LogUtil.v(TAG + ":" + sql);
            db.execSQL(sql);
        }

        //所有分栏条目
        private void createDiagnosisSession(SQLiteDatabase db) {
            // The key is _id. orderNum and deleteFlag are int, and the rest text.
            final String sql = "CREATE TABLE IF NOT EXISTS " + DIAGNOSIS_SESSION + "(_id integer primary key autoincrement, "
                    + "columnId" + " text, "
                    + "columnName" + " text, "
                    + "extra" + " text, "
                    + "orderNum" + " int, "
                    + "deleteFlag" + " int, "
                    + "updateTime" + " text"
                    + ")";
            LogUtil.v(TAG + ":" + sql);
            Log.d("creat2", sql);
            db.execSQL(sql);
        }

        //肿瘤
        private void createCancer(SQLiteDatabase db) {
            // _id is the autoincrement key. The separate id int column has no uniqueness
            // constraint, so several rows can share an id.
            final String sql = "CREATE TABLE IF NOT EXISTS " + CANCER + "(_id integer primary key autoincrement, "
                    + "id" + " int, "
                    + "name" + " text, "
                    + "ordernum" + " int, "
                    + "deleteFlag" + " int, "
                    + "updateTime" + " text"
                    + ")";
            LogUtil.v(TAG + ":" + sql);
            db.execSQL(sql);
        }

        //草稿箱
        private void createDRAFTBOX(SQLiteDatabase db) {
            // An _id key, a plain id int and the BannerDRAFTBOX columns, all text.
            final String sql = "CREATE TABLE IF NOT EXISTS " + DRAFTBOX + "(_id integer primary key autoincrement, "
                    + "id" + " int, "
                    + BannerDRAFTBOX.MRECIPIENTS + " text, "
                    + BannerDRAFTBOX.VOIPACCOUNT + " text, "
                    + BannerDRAFTBOX.CONTENTEXT + " text, "
                    + BannerDRAFTBOX.DOCTORID + " text, "
                    + BannerDRAFTBOX.STATE + " text"
                    + ")";
            LogUtil.v(TAG + ":" + sql);
            db.execSQL(sql);
        }

        /**
         * 常用工具
         *
         * @param db
         */
        private void createMedicalTool(SQLiteDatabase db) {
            // No primary key or UNIQUE is declared, so rows are identified only by SQLite's
            // implicit rowid and several rows may share an id. The column names match
            // MedicalToolSql's values but are written literally.
            final String sql = "create table if not exists " + MEDICAL_TOOL + "("
                    + "id int" + ", "
                    + "name text" + ", "
                    + "icon text" + ", "
                    + "description text" + ", "
                    + "url text" + ", "
                    + "orderNumServer integer" + ", "
                    + "orderNumUser integer" + ", "
                    + "remark text" + ", "
                    + "updateTime text" + ", "
                    + "deleteFlag integer" + ")";
            LogUtil.v(TAG + ":" + sql);
            db.execSQL(sql);
        }

        /**
         * 启动页
         *
         * @param db
         */
        private void createStartImage(SQLiteDatabase db) {
            // No primary key is declared, so duplicate id values can be inserted. isExsit and
            // visible are integers.
            final String sql = "create table if not exists " + START_IMAGE + "(" +
                    "id integer, " +
                    "url text, " +
                    "createTime text, " +
                    "beginTime text, " +
                    "endTime text, " +
                    "modifyTime text, " +
                    "localPath text, " +
                    "isExsit integer, " +
                    "visible integer" +
                    ")";
            LogUtil.v(TAG + ":" + sql);
            db.execSQL(sql);
        }

        private void createMassAssistant(SQLiteDatabase db) {
            // MassAssistantColumn.REMARK maps to reMark. Every column except the key is text.
            final String sql = "CREATE TABLE IF NOT EXISTS "
                    + MASSASSISTANT
                    + "(" + "id" + " integer primary key autoincrement, "
                    + MassAssistantColumn.RECIPIENTNUM + " text, "
                    + MassAssistantColumn.RECIPIENTNAME + " text, "
                    + MassAssistantColumn.MSGPARAM + " text, "
                    + MassAssistantColumn.MSGPARAMID + " text, "
                    + MassAssistantColumn.MSGTIME + " text, "
                    + MassAssistantColumn.MSGTYPE + " text, "
                    + MassAssistantColumn.DOCTORID + " text, "
                    + MassAssistantColumn.EXPANDFIELD + " text, "
                    + MassAssistantColumn.REMARK + " text, "
                    + MassAssistantColumn.TYPENUM + " text "
                    + ")";
            LogUtil.v(TAG + ":" + sql);
            db.execSQL(sql);
        }

        /**
         * 标签表
         *
         * @param db
         */
        private void createTag(SQLiteDatabase db) {
            // TagSql.ID is a text column with no key or uniqueness. Unlike most create methods,
            // this one does not log its SQL.
            final String sql = "CREATE TABLE IF NOT EXISTS " + PATIENT_TAG
                    + "("

                    + TagSql.ID + " text, "
                    + TagSql.GROUP_ID_OF_TAG + " text, "
                    + TagSql.NAME + " text, "
                    + TagSql.DELETE_FLAG + " integer, "
                    + TagSql.MARK + " text"

                    + ")";
            db.execSQL(sql);
        }

        /**
         * 患者与标签的关系表
         *
         * @param db
         */
        private void createPatientAndTagRelation(SQLiteDatabase db) {
            // auto_id is the key. Nothing in this statement stops the same patientId and tagId
            // pair from appearing more than once.
            final String sql = "CREATE TABLE IF NOT EXISTS " + PATIENT_AND_TAG_RELATION
                    + "("

                    + PatientAndTagRelationSql.AUTO_ID + " integer primary key autoincrement, "
                    + PatientAndTagRelationSql.PATIENT_ID + " text, "
                    + PatientAndTagRelationSql.TAG_ID + " text, "
                    + PatientAndTagRelationSql.GROUP_ID + " text, "
                    + PatientAndTagRelationSql.DELETE_FLAG + " integer, "
                    + PatientAndTagRelationSql.MARK + " text "

                    + ")";
            db.execSQL(sql);
        }

        private void createTableIncrementLoadInfo(SQLiteDatabase db) {
            // auto_id is the key, followed by text key, value and doctorId columns.
            final String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_INCREMENT_LOAD_INFO
                    + "("

                    + TableIncrementLoadInfo.AUTO_ID + " integer primary key autoincrement, "
                    + TableIncrementLoadInfo.KEY + " text, "
                    + TableIncrementLoadInfo.VALUE + " text,"
                    + TableIncrementLoadInfo.DOCTORID + " text "

                    + ")";
            db.execSQL(sql);
        }


        /**
         * The type, permission, count, joined and headImgFlag columns default to 0 when an insert
         * omits them. The rest are TEXT.
         */
        void createTableForGroupNew(SQLiteDatabase db) {
            final String sql = "CREATE TABLE IF NOT EXISTS "
                    + TABLES_NAME_GROUPS_NEW
                    + " (" + GroupColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + GroupColumn.GROUP_ID + " TEXT , "
                    + GroupColumn.GROUP_NAME + " TEXT, "
                    + GroupColumn.GROUP_OWNER + " TEXT, "
                    + GroupColumn.GROUP_DECLARED + "  TEXT, "
                    + GroupColumn.GROUP_TYPE + " INTEGER DEFAULT 0, "
                    + GroupColumn.GROUP_PERMISSION + " INTEGER DEFAULT 0, "
                    + GroupColumn.GROUP_MEMBER_COUNTS + " INTEGER DEFAULT 0, "
                    + GroupColumn.GROUP_JOINED + " INTEGER DEFAULT 0, "
                    + GroupColumn.GROUP_DATE_CREATED + "  TEXT, "
                    + GroupColumn.GROUP_DOCTORID + "  TEXT,"
                    + GroupColumn.DELETEFLAG + "  TEXT, "
                    + GroupColumn.GROUPNUM + "  TEXT,"
                    + GroupColumn.GROUPQRCODE + "  TEXT, "
                    + GroupColumn.GROUPQRCODEURL + "  TEXT,"
                    + GroupColumn.ISGROUPCHAT + "  TEXT,"
                    + GroupColumn.SHOWINCONTACTS + "  TEXT, "
                    + GroupColumn.RLGROUPID + "  TEXT , "
                    + GroupColumn.GROUPSCHATID + "  TEXT, "
                    + GroupColumn.RLGROUPIDOLD + "  TEXT, "
                    + GroupColumn.GROUP_HEAD_IMG_FLAG + " INTEGER DEFAULT 0"

                    + ")";
            LogUtil.v(TAG + ":" + sql);
            db.execSQL(sql);
        }

        private void createTableGroupMembersNew(SQLiteDatabase db) {
            // isban, rule and sex default to 0. Every other column except the ID key is TEXT.
            final String sql = "CREATE TABLE IF NOT EXISTS "
                    + TABLES_NAME_GROUP_MEMBERS_NEW
                    + " (" + GroupMembersColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + GroupMembersColumn.OWN_GROUP_ID + " TEXT, "
                    + GroupMembersColumn.BIRTH + " TEXT, "
                    + GroupMembersColumn.MAIL + " TEXT, "
                    + GroupMembersColumn.REMARK + " TEXT, "
                    + GroupMembersColumn.TEL + " TEXT, "
                    + GroupMembersColumn.SIGN + " TEXT, "
                    + GroupMembersColumn.ISBAN + "  INTEGER DEFAULT 0, "
                    + GroupMembersColumn.RULE + "  INTEGER DEFAULT 0, "
                    + GroupMembersColumn.SEX + "  INTEGER DEFAULT 0, "
                    + GroupMembersColumn.VOIPACCOUNT + " TEXT, "
                    + GroupMembersColumn.DOCTORNAME + " TEXT, "
                    + GroupMembersColumn.DOCTORID + " TEXT, "
                    + GroupMembersColumn.GROUPSTART + " TEXT, "
                    + GroupMembersColumn.HEADIMAGE + " TEXT "
                    + ")";
            LogUtil.v(TAG + ":" + sql);
            db.execSQL(sql);
        }

        private void createTableNotice(SQLiteDatabase db) {
            // Built with a StringBuilder instead of concatenation. The key is
            // AnnouncementInfoSql.ID, which is the inherited BaseColumn.ID.
            final StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NOTICE).append(" ( ");
            sql.append(AnnouncementInfoSql.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
            sql.append(AnnouncementInfoSql.PATIENTNAME).append(" TEXT, ");
            sql.append(AnnouncementInfoSql.DOCTORNAME).append(" TEXT, ");
            sql.append(AnnouncementInfoSql.APPOINTMENTTYPE).append(" TEXT, ");
            sql.append(AnnouncementInfoSql.CONTENT).append(" TEXT, ");
            sql.append(AnnouncementInfoSql.ORDERTIME).append(" LONG, ");
            sql.append(AnnouncementInfoSql.EXP1).append(" TEXT, ");
            sql.append(AnnouncementInfoSql.EXP2).append(" TEXT, ");
            sql.append(AnnouncementInfoSql.EXP3).append(" TEXT );");
            db.execSQL(sql.toString());
            LogUtil.i(TAG, " db execSQL create createTableNotice");
        }

        private void createTableIncome(SQLiteDatabase db) {
            // The key is IncomeDetailInfoSql.ID, inherited from BaseColumn. inoutType, inoutValue
            // and isgroup are INTEGER.
            final StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_INCOME).append(" ( ");
            sql.append(IncomeDetailInfoSql.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
            sql.append(IncomeDetailInfoSql.MSG).append(" TEXT, ");
            sql.append(IncomeDetailInfoSql.MONTHDATE).append(" TEXT, ");
            sql.append(IncomeDetailInfoSql.INOUTTYPE).append(" INTEGER, ");
            sql.append(IncomeDetailInfoSql.INOUTVALUE).append(" INTEGER, ");
            sql.append(IncomeDetailInfoSql.CTIME).append(" TEXT, ");
            sql.append(IncomeDetailInfoSql.LOGID).append(" TEXT, ");
            sql.append(IncomeDetailInfoSql.ISGROUP).append(" INTEGER, ");
            sql.append(IncomeDetailInfoSql.GROUPID).append(" TEXT, ");
            sql.append(IncomeDetailInfoSql.DOCTORID).append(" TEXT, ");
            sql.append(IncomeDetailInfoSql.EXP1).append(" TEXT, ");
            sql.append(IncomeDetailInfoSql.EXP2).append(" TEXT, ");
            sql.append(IncomeDetailInfoSql.EXP3).append(" TEXT );");
            db.execSQL(sql.toString());
            LogUtil.i(TAG, " db execSQL create createTableNotice");
        }
    }

    /**
     * 缩略表
     *
     * <p/>
     * TABLES_NAME_IM_SESSION
     */
    class IThreadColumn extends BaseColumn {
        /**
         * 会话主键标识
         */
        static final String THREAD_ID = "sessionId";

        /**
         * 联系人ID
         */
        static final String CONTACT_ID = "contactid";

        /**
         * The triggers recount this from the message and system notice tables, separately for each
         * sid.
         */
        static final String UNREAD_COUNT = "unreadCount";

        /**
         * Stored in the column text. The triggers copy the latest body into it from
         * im_message.text or system_notice.declared.
         */
        static final String SNIPPET = "text";

        /**
         * Holds a copy of createdTime for messages or dateCreated for notices, which the triggers
         * take from the newest row.
         */
        static final String DATE = "dateTime";

        /**
         * Copied from im_message.box_type, or set to the RECEIVE ordinal by the notice triggers.
         */
        static final String BOX_TYPE = "boxType";

        /**
         * Copied from im_message.state, or set to the SUCCESS ordinal by the notice triggers.
         */
        static final String SEND_STATUS = "sendStatus";

        /**
         * Copied from im_message.msgType, or set to 1000 by the notice insert and delete triggers.
         */
        static final String MESSAGE_TYPE = "type";

        /**
         * Counts a thread's messages with box_type other than 3, or all of its notices, depending
         * on which trigger ran last.
         */
        static final String MESSAGE_COUNT = "SumCount";

        static final String DOCTORID = "doctorId";
    }

    /**
     * 消息主体
     * <p/>
     * TABLES_NAME_IM_MESSAGE
     */
    class IMessageColumn extends BaseColumn {

        /**
         * 消息ID（SDK内唯一）
         */
        static final String MESSAGE_ID = "msgid";

        /**
         * 当前消息所在的会话主键
         */
        static final String OWN_THREAD_ID = "sid";

        /**
         * CREATE_DATE maps to serverTime, while RECEIVE_DATE maps to createdTime, which is the
         * column the triggers order by.
         */
        static final String CREATE_DATE = "serverTime";

        static final String RECEIVE_DATE = "createdTime";

        /**
         * Named in lowercase. Its value is the column name sender.
         */
        static final String sender = "sender";

        /**
         * Shares the column name text with im_thread's snippet. The triggers copy one into the
         * other.
         */
        static final String BODY = "text";

        /**
         * 自定义数据
         */
        static final String USER_DATA = "userData";

        static final String FILE_URL = "url";

        /**
         * 文件本地路径
         */
        static final String FILE_PATH = "localPath";

        /**
         * 流向
         *
         * @see ECMessage.Direction
         */
        static final String BOX_TYPE = "box_type";

        /**
         * 发送状态
         */
        static final String SEND_STATUS = "state";

        /**
         * 已读状态
         */
        static final String READ_STATUS = "isRead";

        /**
         * 类型
         *
         * @see ECMessage.Type
         */
        static final String MESSAGE_TYPE = "msgType";

        static final String DURATION = "duration";

        static final String DOCTORID = "doctorId";

        public static final String REMARK = "remark";
    }

    /**
     * 系统消息记录
     * <p/>
     * TABLES_NAME_SYSTEM_NOTICE
     */
    class SystemNoticeColumn extends BaseColumn {
        /**
         * 通知ID
         */
        static final String NOTICE_ID = "notice_id";

        /**
         * 当前消息所在的会话主键
         */
        static final String OWN_THREAD_ID = "sid";

        /**
         * 管理员
         */
        static final String ADMIN = "admin";

        /**
         * 描述
         */
        static final String NOTICE_VERIFYMSG = "declared";

        /**
         * 通知类型
         */
        static final String NOTICE_TYPE = "type";

        /**
         * Text column. The notice triggers order by it to find a thread's newest notice.
         */
        static final String NOTICE_DATECREATED = "dateCreated";

        /**
         * groupId column of system_notice, created as TEXT.
         */
        static final String NOTICE_GROUPID = "groupId";

        /**
         * 操作状态
         */
        static final String NOTICE_OPERATION_STATE = "confirm";

        /**
         * 阅读状态
         */
        static final String NOTICE_READ_STATUS = "isRead";

        /**
         * who
         */
        static final String NOTICE_WHO = "member";
    }

    /**
     * [邀请/请求加入群组表]
     */
    public class RequestAddBuddyColumn extends BaseColumn {
        /**
         * 请求编号(邀请/申请)
         */
        public static final String PATIENT_ID = "request_id";

        /**
         * 请求类型
         */
        public static final String TYPE = "type";
        /**
         * 请求名称
         */
        public static final String PATIENT_NAME = "requestname";

        /**
         * 请求头像
         */
        public static final String HEADURL = "picurl";
        /**
         * 医生编号
         */
        public static final String DOCTORID = "doctorid";
        /**
         * 扩展字段
         */
        public static final String REMARK = "remark";

        /**
         * 群组Id
         */
        public static final String GROUP_ID = "groupId";
        /**
         * 群组Name
         */
        public static final String GROUP_NAME = "groupName";

        /**
         * 状态
         */
        public static final String STATE = "state";

    }

    /**
     * Names for groups_new, which createTableForGroupNew builds. Its key is the inherited
     * BaseColumn.ID.
     */
    class GroupColumn extends BaseColumn {
        /**
         * 组编号(云通讯唯一编号)
         */
        static final String GROUP_ID = "groupid";
        /**
         * 群组Name
         */
        static final String GROUP_NAME = "name";
        /**
         * 创建者
         */
        static final String GROUP_OWNER = "owner";
        /**
         * 群组扩展字段
         */
        static final String GROUP_DECLARED = "declared";
        /**
         * 群组类型
         */
        static final String GROUP_TYPE = "type";
        /**
         * 群组验证权限
         */
        private static final String GROUP_PERMISSION = "permission";
        /**
         * 群组成员个数
         */
        static final String GROUP_MEMBER_COUNTS = "count";
        /**
         * 讨论组是否已经加入群组标识
         */
        static final String GROUP_JOINED = "joined";

        /**
         * 创建时间
         */
        static final String GROUP_DATE_CREATED = "create_date";

        /**
         * 医生编号
         */
        static final String GROUP_DOCTORID = "doctorid";

        /**
         * 删除标志
         */
        static final String DELETEFLAG = "deleteFlag";

        /**
         * 快捷群组编号
         */
        static final String GROUPNUM = "groupNum";

        /**
         * 群组二维码
         */
        static final String GROUPQRCODE = "groupQRcode";

        /**
         * 群组二维码路径
         */
        static final String GROUPQRCODEURL = "groupQRcodeUrl";

        /**
         * 是否为群聊
         */
        static final String ISGROUPCHAT = "isGroupChat";

        /**
         * 是否显示在联系人中
         */
        static final String SHOWINCONTACTS = "showInContacts";

        /**
         * 融联群组ID
         */
        static final String RLGROUPID = "rlGroupId";

        /**
         * 群聊ID
         */
        static final String GROUPSCHATID = "groupsChatId";

        /**
         * 旧的融联群组ID
         */
        static final String RLGROUPIDOLD = "rlGroupIdOld";

        /**
         * 群组图像自更新标识
         */
        static final String GROUP_HEAD_IMG_FLAG = "headImgFlag";

    }

    /**
     * [群组、讨论组成员表]
     */
    class GroupMembersColumn extends BaseColumn {
        /**
         * 组/讨论组编号 以groupId做个区分 不可单独定义主键或唯一索引 必须做组合唯一索引，users_key 做一个归纳
         */
        static final String OWN_GROUP_ID = "group_id";
        /**
         * Private constants. DatabaseHelper can still read them, because nested classes of the
         * same top-level class share private access.
         */
        private static final String BIRTH = "birth";
        private static final String MAIL = "mail";
        private static final String REMARK = "remark";
        private static final String RULE = "rule";
        private static final String SEX = "sex";
        private static final String SIGN = "sign";
        /**
         * 电话
         */
        static final String TEL = "tel";
        /**
         * 黑名单标志
         */
        static final String ISBAN = "isban";
        /**
         * 号码
         */
        static final String VOIPACCOUNT = "voipaccount";
        /**
         * 医生名称
         */
        static final String DOCTORNAME = "doctorName";
        /**
         * 医生id
         */
        static final String DOCTORID = "doctorid";
        /**
         * 群开启标识
         */
        static final String GROUPSTART = "groupstart";
        /**
         * 头像
         */
        static final String HEADIMAGE = "headimage";
    }

    // 群发助手
    class MassAssistantColumn extends BaseColumn {
        /**
         * Column names of massassistant. All of them are created as text.
         */
        static final String RECIPIENTNUM = "recipientNum";
        static final String RECIPIENTNAME = "recipientName";
        static final String MSGPARAM = "msgParam";
        static final String MSGPARAMID = "msgParamId";
        static final String MSGTIME = "msgTime";
        static final String MSGTYPE = "msgType";
        static final String DOCTORID = "doctorid";
        static final String EXPANDFIELD = "expandField";
        static final String REMARK = "reMark";
        static final String TYPENUM = "typeNum";
    }

    /**
     * Private, and read only by createOrder. STATE maps to state.
     */
    private class OrderColumn extends BaseColumn {
        private static final String RECIPIENTS = "recipients";
        public static final String STATE = "state";
        private static final String ORDER_ID = "orderId";
        private static final String USER_ID = "userId";
    }

    /**
     * DOCTRO_PHONE maps to doctorPhone. These four names are the first columns after the key in
     * doctorPhonehistory.
     */
    private class DoctorSearchHistoryColumn extends BaseColumn {
        private static final String DOCTOR_NAME = "doctorName";
        private static final String DOCTOR_ID = "doctorid";
        private static final String DOCTRO_PHONE = "doctorPhone";
        private static final String STATE = "state";
    }


    /**
     * Column names of groupcontacts. All of them are created as TEXT.
     */
    public class GroupContactsColumn extends BaseColumn {
        public static final String DOCTORID = "doctorid";//医生id
        public static final String PATIENTSID = "patientsid";//患者的id
        public static final String SHOWINCONTACTS = "showincontacts";//是否显示在联系人中
        public static final String GROUPID = "groupId";//群组id
        public static final String FROMDOCTORID = "fromDoctorId";//医生id
        public static final String FROMDOCTORNAME = "fromDoctorName";//医生姓名
        public static final String DELETEFLAG = "deleteFlag";//删除标志
        public static final String CONTACTID = "contactid";//标识
    }

    /**
     * Shared by contacts_patients and contacts_patients2, which use the same names in the same
     * order.
     */
    public class ContactsColumn extends BaseColumn {
        public static final String CONTACT_ID = "contact_id";//标识
        public static final String TYPE = "type";//类型
        public static final String USERNAME = "username";//用户名
        public static final String SUBACCOUNT = "subAccount";//子账号
        public static final String TOKEN = "token";//token
        public static final String SUBTOKEN = "subToken";//子账号token
        /**
         * The head image address is stored in the column named remark, the value of this constant.
         */
        public static final String HEADURL = "remark";//头像地址
        public static final String PHONE = "phone";//电话
        public static final String DOCTORID = "doctorid";//医生id
        public static final String PATIENTSID = "patientsid";//患者的id
        public static final String DELETEFLAG = "deleteFlag";//删除标志
        public static final String UPDATETIME = "updateTime";//更新时间
        public static final String SEX = "sex";//性别
        public static final String TUMORTYPE = "tumorType";//肿瘤类型
        public static final String CANCERTYPENAME = "cancerTypeName";//肿瘤类型名字
        public static final String BIRTHDAY = "birthday";//出生日期
        public static final String IDENTITY = "identity";//身份证号码
        private static final String OTHER = "other";//其它
        public static final String PATIENTREMARK = "patientRemark";//患者备注
        public static final String CITY = "city";//患者地址
        public static final String WECHATID = "wechatid";//微信号
        public static final String HOSPITALNO = "hospitalNo";//院内号
        public static final String RLGROUPID = "rlGroupId";//融联id
        public static final String GROUPID = "groupid";//群组id
        public static final String GROUPNAME = "name";//群组名称
        public static final String SHOWINCONTACTS = "showInContacts";//是否显示在联系人中
        public static final String ISGROUPCHAT = "isGroupChat";//是否是群聊
        /**
         * Package-private like OTHER's neighbours in the nested helper. Both group and contact
         * tables use the same headImgFlag name.
         */
        static final String GROUP_HEAD_IMG_FLAG = "headImgFlag";//群组图片刷新标识
    }

    /**
     * Does not extend BaseColumn, so its table's key is auto_id rather than ID.
     */
    class TableIncrementLoadInfo {
        private static final String AUTO_ID = "auto_id";
        static final String KEY = "key";
        static final String VALUE = "value";
        static final String DOCTORID = "doctorId";
    }

    /**
     * Does not extend BaseColumn. Its ID is a lowercase id and is created as text with no key.
     */
    public class TagSql {
        public static final String ID = "id";
        public static final String GROUP_ID_OF_TAG = "groupIdOfTag";
        public static final String NAME = "name";
        public static final String DELETE_FLAG = "deleteFlag";
        public static final String MARK = "mark";
    }

    /**
     * Does not extend BaseColumn. auto_id is the autoincrement key of patient_and_tag_relation.
     */
    public class PatientAndTagRelationSql {
        public static final String AUTO_ID = "auto_id";
        public static final String PATIENT_ID = "patientId";
        public static final String TAG_ID = "tagId";
        public static final String GROUP_ID = "groupId";
        public static final String DELETE_FLAG = "deleteFlag";
        public static final String MARK = "mark";
    }

    /**
     * Holds the same names that createMedicalTool writes literally into medical_tool.
     */
    private class MedicalToolSql {
        private static final String ID = "id";
        private static final String NAME = "name";
        private static final String ICON = "icon";
        private static final String DESCRIPTION = "description";
        private static final String URL = "url";
        private static final String ORDER_NUM_SERVER = "orderNumServer";
        private static final String ORDER_NUM_USER = "orderNumUser";
        private static final String REMARK = "remark";
        private static final String UPDATE_TIME = "updateTime";
        private static final String DELETE_FLAG = "deleteFlag";
    }

    /**
     * Column names for HospitalArrange. countNum is the column that the version 15 upgrade step
     * checks for before altering.
     */
    public class RedPointColumn extends BaseColumn {
        private static final String DATA = "data";

        private static final String DOCTORID = "doctorid";
        public static final String COUNTNUM = "countNum";
    }

    /**
     * Provides the doctorid, state and remark columns of both HospitaArrngeTips and
     * HospitaReferal.
     */
    public class HospitalArrngeTipsColumn extends BaseColumn {
        public static final String DOCTORID = "doctorid";
        public static final String STATE = "state";
        public static final String REMARK = "remark";
    }

    /**
     * Holds the same three values as HospitalArrngeTipsColumn.
     */
    public class HospitalArrngeTipsColumn2 extends BaseColumn {
        public static final String DOCTORID = "doctorid";
        public static final String STATE = "state";
        public static final String REMARK = "remark";
    }

    /**
     * Holds the same names that createStartImage writes literally into start_image.
     */
    private class StartImageSql {
        private static final String ID = "id";
        private static final String URL = "url";
        private static final String CREATE_TIME = "createTime";
        private static final String BEGIN_TIME = "beginTime";
        private static final String END_TIME = "endTime";
        private static final String IS_EXSIT = "isExsit";
        private static final String LOCAL_PATH = "localPath";
        private static final String MODIFY_TIME = "modifyTime";
        private static final String VISIBLE = "visible";
    }

}
