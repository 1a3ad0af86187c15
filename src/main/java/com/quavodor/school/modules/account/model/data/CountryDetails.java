/*
 * Holds one selectable country as name, ISO code and ISD code; it implements Serializable rather
 * than extending AppData, so instances can be written with Java serialization, and it has no
 * behaviour beyond its getters and setters.
 */
package com.quavodor.school.modules.account.model.data;

import java.io.Serializable;

/** One entry of the country list (name, ISO code, ISD code) for PickCountryActivity. */
public class CountryDetails implements Serializable {

    private String countryName;
    private String countryCode;
    private String isdCode;

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getIsdCode() {
        return isdCode;
    }

    public void setIsdCode(String isdCode) {
        this.isdCode = isdCode;
    }


}
