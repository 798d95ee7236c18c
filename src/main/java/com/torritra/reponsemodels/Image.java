/*
 * Size and original-file reference of a post's image, all as strings. It has no setters, so the
 * values come only from parsed or deserialized data.
 */
package com.torritra.reponsemodels;

import java.io.Serializable;

public class Image implements Serializable {
    private String width;
    private String height;
    private String orignal;

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public String getOrignal() {
        return orignal;
    }
}
