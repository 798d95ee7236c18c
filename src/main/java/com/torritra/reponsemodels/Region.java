/*
 * A state or region name wrapped as Serializable, for passing in lists.
 */
package com.torritra.reponsemodels;

import java.io.Serializable;

public class Region implements Serializable {
    private String name;

    public Region(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
