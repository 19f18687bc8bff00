package com.lanralin.snapmobileandroid.objects;

/**
 * One row of the contact details screen (a number, email, address, website or name line) as the
 * row bindings show it.
 */
public final class ContactInfo {
    /**
     * Nothing here defaults except visible; every other flag starts false and the codes below
     * start at 0.
     */
    public String label;
    public String value;
    // Icon shown at the start of the first row of a group, 0 for none.
    public int iconRes;
    // The row's action: 1 email, 2 map, 3 web, 4 edit name, 5 other.
    public int role;
    // Call type of a number row: 0, 1 or 2 as the contact's sort order gives it.
    public int callType;
    public boolean visible = true;
    public boolean clickable;
    public boolean isNumber;
    public boolean isDetail;
    public boolean highlighted;
    public boolean bordered;
    public boolean showCallIcon;
    public boolean callEnabled;
    public boolean actionVisible;
    public boolean actionEnabled;
}
