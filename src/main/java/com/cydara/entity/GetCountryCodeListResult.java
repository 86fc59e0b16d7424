/*
 * Holds the country list answer: the outer class keeps the list, and Country holds one entry.
 */
package com.cydara.entity;

import java.util.List;

/**
 * The country codes (Users/GetCountryCodeList.ashx)
 */
public class GetCountryCodeListResult extends HttpResult {
    private List<Country> CountryList;

    public List<Country> getCountryList() {
        return CountryList;
    }

    /** One country and its phone code */
    public static class Country {
        /**
         * Country is a static nested class, so Gson can create it without an outer instance.
         * CountryCode is a String, so a plus sign or leading zeros survive.
         */
        private String CountryCode;
        private String CountryName;

        public String getCountryCode() {
            return CountryCode;
        }

        public String getCountryName() {
            return CountryName;
        }
    }
}
