/*
 * Declares four private fields, a text view, sort adapter, side bar and string map, with no
 * methods.
 */
package com.welnetro.doctor.ui.contact.wight;

import android.widget.TextView;

import java.util.Map;

public class Snippet {

    private TextView dialog;
    private SortAdapter adapter;
    private SideBar sideBar;
    private Map<String, String> callRecords;

}
