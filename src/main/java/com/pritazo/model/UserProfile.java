package com.pritazo.model;

/**
 * All text fields start as empty strings and enabled starts false, so getters return "" rather
 * than null until a setter runs. Passing null to a setter replaces the empty string with null.
 */
public class UserProfile {
    private String phone = "";
    private String address = "";
    private String postcode = "";
    private String username = "";
    private String country = "";
    private boolean enabled = false;

    public String getPhone() {
        return phone;
    }
    public void setPhone(String phone) { this.phone = phone; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    // Never assigned anywhere in this class, so it stays empty.
    public String getPostcode() {
        return postcode;
    }
    public void setUsername(String username) {
        this.username = username;
    }
    public String getUsername() {
        return username;
    }
    public void setCountry(String country) {
        this.country = country;
    }
    public String getCountry() {
        return country;
    }
    public boolean isEnabled() {
        return enabled;
    }
}
