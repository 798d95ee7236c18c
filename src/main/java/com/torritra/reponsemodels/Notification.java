package com.torritra.reponsemodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One notification of the signed-in user. type is MEETING, COMMUNITY, VIEW, COMMENT, LIKE or VOTE.
 */
public class Notification implements Serializable {
    @SerializedName("_id")
    private String id;
    private String type;
    private String message;
    private String localCreatedAt;

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getLocalCreatedAt() {
        return localCreatedAt;
    }
}
