/*
 * Holds a tab title. The only constructor sets just the name and nothing assigns redPoint, so
 * getRedPoint always returns null.
 */
package com.welnetro.doctor.ui.health.frame;

/**
 * One tab of TopTabFragment: its title and the key of its red point (see RedPointManage); a tab
 * made from a title alone has no red point.
 */
public class TabEntity {

    private String name;
    private String redPoint;

    public TabEntity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getRedPoint() {
        return redPoint;
    }
}
