/*
 * Loads two parallel line lists from resources, country names and their upper-cased codes, and
 * caches them after the first read. Index i of one list matches index i of the other, and load
 * checks that their sizes agree. getDefaultCountry falls back to US when the user.country property
 * is empty.
 */
package com.miremex.ui;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public final class CountryList implements BundleTextReader {

    public static final String COUNTRIES_RESOURCE = "resources/countries.txt";
    public static final String COUNTRY_CODES_RESOURCE = "resources/countryCodes.txt";

    public static final String DEFAULT_COUNTRY = "US";

    private final String countriesPath;
    private final String codesPath;

    private List<String> countries = null;
    private List<String> countryCodes = null;

    public CountryList() {
        this(COUNTRIES_RESOURCE, COUNTRY_CODES_RESOURCE);
    }

    public CountryList(String resourcePath, String codePath) {
        this.countriesPath = resourcePath;
        this.codesPath = codePath;
    }

    @Override
    public void load() {
        // Reads only while either list is missing; later calls reuse the cached lists.
        if (countries == null || countryCodes == null) {
            countries = readLines(countriesPath);
            // Codes are upper-cased here so that indexOfCode can match any case by upper-casing
            // its argument.
            countryCodes = readLines(codesPath)
                    .stream()
                    .map(String::toUpperCase)
                    .collect(Collectors.toList());
        }
        // Checked on every call, cached ones included, so a mismatched pair of resources fails on
        // each access.
        if (countries.size() != countryCodes.size()) {
            throw new RuntimeException("Number of contries and codes must be equal");
        }
    }

    public List<String> getCountries() {
        load();
        return Collections.unmodifiableList(countries);
    }

    public List<String> getCountryCodes() {
        load();
        return Collections.unmodifiableList(countryCodes);
    }

    public int indexOfCode(String countryCode) {
        // Returns -1 when the code is absent. It needs load to have run already through one of the
        // getters.
        return countryCodes.indexOf(countryCode.toUpperCase());
    }

    public String getDefaultCountry() {
        final String prop = System.getProperty("user.country");
        return prop.isEmpty() ? DEFAULT_COUNTRY : prop;
    }
}
