/*
 * Reads and writes rows of the doc_answer_model table through one lazily created instance, whose
 * inherited sqliteDB() supplies the database handle. Every public method is static and calls
 * getInstance() first, so callers never hold the manager themselves. The single-row methods
 * (update, query, delete and the existence check) find the row by modelId, bound as a string
 * argument. The bulk queries walk a cursor over the whole table and close it before returning.
 */
package com.welnetro.doctor.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnetro.doctor.ui.me.bean.Model;

import java.util.ArrayList;

public class DocAnswerModelManager  extends AbstractSQLManager {
    /**
     * Shared by all the static methods; it is created on the first getInstance() call and reused
     * after that.
     */
    static private DocAnswerModelManager mInstance;

    /**
     * The null check and the creation are not synchronized, so the instance is built on whichever
     * thread first reaches a static method.
     */
    private static DocAnswerModelManager getInstance() {
        if (mInstance == null) {
            mInstance = new DocAnswerModelManager();
        }
        return mInstance;
    }

    /*条件：不能为空，为空时返回-1
	 */
    public static long insertModel(Model m) {
        if (m == null) {
            return -1;
        }
        // The column values come from Model.buildContentValues(). SQLiteDatabase.insert returns
        // the new row id, or -1 on error, which is the same value returned for a null model.
        return getInstance().sqliteDB().insert("doc_answer_model", null, m.buildContentValues());
    }

    /**2.更新数据
     */
    public static long updateModel(Model m){
        int modelId=m.getModelId();
        String modelContent=m.getModelContent();
        String modelName=m.getModelName();
        // Only modelContent and modelName are written, so updateTime, commonModule and type keep
        // their stored values. The result is the number of matching rows, so 0 means no row has
        // that modelId.
        ContentValues values = new ContentValues();
        values.put("modelContent",modelContent);
        values.put("modelName", modelName);
        return getInstance() .sqliteDB().update("doc_answer_model", values, "modelId = ?",
                new String[]{String.valueOf(modelId)});
    }

    /**3.查询数据
     */
    public static Model queryModel(int id) {
        // This object is returned even when no row matches, so a missing id yields a Model with
        // unset fields rather than null. queryContainModel answers whether the row exists.
        Model modelReturn=new Model();
        SQLiteDatabase db = getInstance().sqliteDB();
        Cursor cursor = db.rawQuery( "select * from doc_answer_model where modelId = ?", new String[]{String.valueOf(id)});
        // Only the first matching row is read. The id is copied from the argument, not from the
        // cursor.
        if (cursor.moveToFirst()) {
            String modelContent= cursor.getString(cursor.getColumnIndex("modelContent"));
            String updateTime=cursor.getString(cursor.getColumnIndex("updateTime"));
            String commonModule=cursor.getString(cursor.getColumnIndex("commonModule"));
            String type=cursor.getString(cursor.getColumnIndex("type"));
            String modelName=cursor.getString(cursor.getColumnIndex("modelName"));
            modelReturn.setModelId(id);
            modelReturn.setModelName(modelName);
            modelReturn.setModelContent(modelContent);
            modelReturn.setUpdateTime(updateTime);
            modelReturn.setCommonModule(commonModule);
            modelReturn.setType(type);
        }
        // The cursor is closed whether or not a row was found.
        cursor.close();
        return modelReturn;
    }

    /**删除一条数据
     */
    public static long deleteModel(int modelId){
        // Returns the number of rows removed, which is 0 when the id is absent.
        return getInstance().sqliteDB().delete("doc_answer_model", "modelId = ?", new String[]{String.valueOf(modelId)});
    }

    /**4.返回所有的名字
     */
    public static ArrayList<String> queryAllModelName(){
        ArrayList<String> modelNames=new ArrayList<String>();
        String modelName;
        Cursor cursor= getInstance().sqliteDB().rawQuery( "select modelName from doc_answer_model", null);
        // moveToFirst guards the do-while, so an empty table gives an empty list instead of a read
        // at an invalid position.
        if(cursor.moveToFirst()){
            do{
                // Each row adds one entry, and duplicate names are kept.
                modelName= cursor.getString(cursor.getColumnIndex("modelName"));
                modelNames.add(modelName);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return modelNames;
    }
    /**5.返回所有的model
     */
    public static ArrayList<Model> queryAllModel(){
        ArrayList<Model> models=new ArrayList<Model>();
        Cursor cursor= getInstance().sqliteDB().rawQuery( "select * from doc_answer_model", null);
        if(cursor.moveToFirst()){
            do{
                int modelId=cursor.getInt(cursor.getColumnIndex("modelId"));
                String modelName= cursor.getString(cursor.getColumnIndex("modelName"));
                String modelContent= cursor.getString(cursor.getColumnIndex("modelContent"));
                String updateTime=cursor.getString(cursor.getColumnIndex("updateTime"));
                String commonModule=cursor.getString(cursor.getColumnIndex("commonModule"));
                String type=cursor.getString(cursor.getColumnIndex("type"));
                // The constructor takes the fields in the order id, name, content, updateTime,
                // commonModule, type.
                Model m=new Model(modelId,modelName,modelContent,updateTime,commonModule,type);
                models.add(m);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return models;
    }
    /**6.返回所有的updateTime
     */
    public static ArrayList<String> queryUpdateTime(){
        ArrayList<String> updateTimes=new ArrayList<String>();
        String updateTime;
        Cursor cursor= getInstance().sqliteDB().rawQuery( "select updateTime from doc_answer_model", null);
        if(cursor.moveToFirst()){
            do{
                updateTime= cursor.getString(cursor.getColumnIndex("updateTime"));
                // One entry is added per row, and null column values are added as null.
                updateTimes.add(updateTime);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return updateTimes;
    }
    /**7.返回所有的名字和id
     */
    public static ArrayList<Model> queryNameAndId(){
        ArrayList<Model> models=new ArrayList<Model>();
        // Selects every column but reads only modelId and modelName; the other four Model fields
        // are left null.
        Cursor cursor = getInstance().sqliteDB().rawQuery( "select * from doc_answer_model", null);
        if(cursor.moveToFirst()){
            do{
                int modelId=cursor.getInt(cursor.getColumnIndex("modelId"));
                String modelName= cursor.getString(cursor.getColumnIndex("modelName"));
                Model m=new Model(modelId,modelName,null,null,null,null);
                models.add(m);
            }while(cursor.moveToNext());
        }
        cursor.close();
        return models;
    }

    /**8.删除当前表格所有数据
     */
    public static int DeleteAll() {
        return DeleteAll(null);
    }

    /**
     * A non-null handle is used as given, and null falls back to the manager's own database. A
     * null where clause deletes every row, and the result is the count removed.
     */
    public static int DeleteAll(SQLiteDatabase sql) {
        if (sql == null) {
            sql = getInstance().sqliteDB();
        }
        return sql.delete("doc_answer_model", null, null);
    }

    /*从数据库中查询某个modelId
     */
    public static boolean queryContainModel(int modelId){
        SQLiteDatabase db = getInstance().sqliteDB();
        String st= "select modelId from doc_answer_model where modelId=?";
        // Only whether a first row exists matters; the selected modelId value is never read.
        Cursor cursor = db.rawQuery(st, new String[]{String.valueOf(modelId)});
        boolean yn = false;
        if (cursor.moveToFirst()) {
            yn = true;
        }
        cursor.close();
        return yn;
    }


}
