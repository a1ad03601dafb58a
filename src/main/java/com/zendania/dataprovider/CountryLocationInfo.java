/*
 * Mirrors the country, province and city tree of the area-picker asset, so Gson fills it by field
 * name with no setters. Any list stays null when its key is missing from the file.
 */
package com.zendania.dataprovider;

import java.io.Serializable;
import java.util.List;

/**
 * The area picker's countries, provinces and cities, read with Gson from the assets
 * countryInfor.json (Chinese names) or englishcountry.json.
 */
public class CountryLocationInfo {

    private List<Country> countries;

    public List<Country> getCountries() {
        return countries;
    }

    /**
     * Static nested classes hold no reference to the outer object, so a Country serializes with
     * only its own provinces and cities.
     */
    public static class Country implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Gson matches the asset keys to these field names, so renaming a field leaves it null
         * after parsing.
         */
        private String countryname;
        private List<Province> provinces;

        public String getCountryname() {
            return countryname;
        }

        public List<Province> getProvinces() {
            return provinces;
        }
    }

    public static class Province implements Serializable {
        private static final long serialVersionUID = 1L;
        private String provincename;
        private List<City> cities;

        public String getProvincename() {
            return provincename;
        }

        public List<City> getCities() {
            return cities;
        }
    }

    public static class City implements Serializable {
        private static final long serialVersionUID = 1L;
        private String cityname;

        public String getCityname() {
            return cityname;
        }
    }
}
