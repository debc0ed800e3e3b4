package com.pritazo.model;

/**
 * Login state. signedIn starts false, while displayName, email and token start null. Setting a
 * token does not set signedIn, so callers must update both.
 */
public class SessionState {
    private boolean signedIn = false;
    private String displayName;
    private String email;
    private String token;

    public String getToken() { return token; }
    public void setToken(String token) {
        this.token = token;
    }
    public void setSignedIn(boolean signedIn) { this.signedIn = signedIn; }
    public String getDisplayName() {
        return displayName;
    }
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public boolean isSignedIn() {
        return signedIn;
    }
}
