/*
 * Carries the country code, name and ISD calling code reported for the device's location as an
 * AppData result, with plain getters and setters and no logic of its own.
 */
package com.quavodor.school.modules.account.model.data;

import com.quavodor.school.application.model.data.AppData;

/** The country the device is in, as the server sees it. */
public class CountryData extends AppData {

    private String countryCode;
    private String countryName;
    /**
     * International dialling prefix of the country, held as text and never parsed here.
     */
    private String isdCode;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getIsdCode() {
        return isdCode;
    }

    public void setIsdCode(String isdCode) {
        this.isdCode = isdCode;
    }


}
