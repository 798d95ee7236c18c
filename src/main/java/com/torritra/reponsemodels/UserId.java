/*
 * The author record nested in a Feed post. The JSON "_id" fills id, while the separate userId
 * field holds whatever the payload sends under "userId"; the two are different values. There are
 * setters for id, names and pictures, but not for userId or organisationName, so those two come
 * only from parsed data.
 */
package com.torritra.reponsemodels;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class UserId implements Serializable {
    @SerializedName("_id")
    private String id;
    private String userId;
    private String firstName;
    private String lastName;
    private String organisationName;
    private ProfilePictures profilePictures;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getOrganisationName() {
        return organisationName;
    }

    public ProfilePictures getProfilePictures() {
        return profilePictures;
    }

    public void setProfilePictures(ProfilePictures profilePictures) {
        this.profilePictures = profilePictures;
    }
}
