package com.torritra.models.statecall;

import java.io.Serializable;

/**
 * An event banner: the file name of its image on the banner server, or empty.
 */
public class EventBanner implements Serializable {
    private String imgFileName;

    public EventBanner(String imgFileName) {
        this.imgFileName = imgFileName;
    }

    public String getImgFileName() {
        return imgFileName;
    }
}
