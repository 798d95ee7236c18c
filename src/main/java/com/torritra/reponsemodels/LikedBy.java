/*
 * First and last name of a user in a post's likedBy list.
 */
package com.torritra.reponsemodels;

import java.io.Serializable;

public class LikedBy implements Serializable {
    private String firstName;
    private String lastName;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
