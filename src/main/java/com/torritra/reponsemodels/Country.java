/*
 * A country name wrapped as Serializable, so that a list of these can travel as an intent extra.
 */
package com.torritra.reponsemodels;

import java.io.Serializable;

public class Country implements Serializable {
    private String countryName;

    public Country(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryName() {
        return countryName;
    }
}
