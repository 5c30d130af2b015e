/*
 * Holds one picker entry as plain fields, with no parsing or checks; whatever splits the source
 * string fills id and name through the setters. It is Serializable, so it can be put into an
 * Intent or Bundle extra, and arryID stays 0 unless it is set.
 */
package com.welnetro.doctor.ui.me.bean;

import java.io.Serializable;

/**
 * 选择列表（省、市、医院、科室）的一项："名称^id" 拆成的名称和id；
 * arryID 是省或市对应的下级列表资源id（R.array）
 */
public class DoctorInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private int arryID;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getArryID() {
        return arryID;
    }

    public void setArryID(int arryID) {
        this.arryID = arryID;
    }
}
