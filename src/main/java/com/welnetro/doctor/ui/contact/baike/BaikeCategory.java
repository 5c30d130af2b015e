/*
 * Holds an id and a display name that are set once in the constructor and only read afterwards.
 */
package com.welnetro.doctor.ui.contact.baike;

/**
 * A tumour category of the 百科 (encyclopaedia) list; id "all" stands for every category.
 */
public class BaikeCategory {

    private String id;
    private String name;

    public BaikeCategory(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
