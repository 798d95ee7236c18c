package com.torritra.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A section of the side drawer. type tells which screen opens it (FEED, MEETINGS, NOTIFICATIONS,
 * NOTIFICATION_KINDS or HEADER); a HEADER section lists its children.
 */
public class NavDrawerItem implements Serializable {
    private String title;
    private String type;
    private int sectionTypeId;
    private int sectionId;
    private List<NavDrawerItem> children = new ArrayList<>();

    public NavDrawerItem(String title, String type, int sectionTypeId, int sectionId) {
        this.title = title;
        this.type = type;
        this.sectionTypeId = sectionTypeId;
        this.sectionId = sectionId;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public int getSectionTypeId() {
        return sectionTypeId;
    }

    public int getSectionId() {
        return sectionId;
    }

    public List<NavDrawerItem> getChildren() {
        return children;
    }
}
