package com.google.i18n.addressinput.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for libaddressinput's AddressData (com.google.i18n.addressinput.common; not served): the
 * form's address values. Address lines keep the index they were given, nulls included, as
 * address.AddressUtil reads them back by index.
 */
public final class AddressData {
    private final List<String> addressLines;
    private final String postalCountry;
    private final String locality;
    private final String administrativeArea;
    private final String postalCode;

    private AddressData(Builder builder) {
        // Unlike libaddressinput, which splits lines at newlines, trims them, drops empty ones and
        // keeps an unmodifiable list, this stub copies the lines exactly as given, and
        // getAddressLines returns the copy itself, so a caller can change it.
        addressLines = new ArrayList<>(builder.addressLines);
        postalCountry = builder.country;
        locality = builder.locality;
        administrativeArea = builder.adminArea;
        postalCode = builder.postalCode;
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<String> getAddressLines() {
        return addressLines;
    }

    public String getLocality() {
        return locality;
    }

    public String getAdministrativeArea() {
        return administrativeArea;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getPostalCountry() {
        return postalCountry;
    }

    public static final class Builder {
        private final List<String> addressLines = new ArrayList<>();
        private String country;
        private String locality;
        private String adminArea;
        private String postalCode;

        public Builder setAddressLines(Iterable<String> lines) {
            addressLines.clear();
            for (String line : lines) {
                addressLines.add(line);
            }
            return this;
        }

        public Builder setCountry(String regionCode) {
            country = regionCode;
            return this;
        }

        public Builder setLocality(String locality) {
            this.locality = locality;
            return this;
        }

        public Builder setAdminArea(String adminArea) {
            this.adminArea = adminArea;
            return this;
        }

        public Builder setPostalCode(String postalCode) {
            this.postalCode = postalCode;
            return this;
        }

        public AddressData build() {
            return new AddressData(this);
        }
    }
}
