// Stand-in for the Helpshift support SDK's HelpshiftUser (com.helpshift): the logged-in user's identity.
package com.helpshift;

public class HelpshiftUser {
    public final String identifier, email, name;

    private HelpshiftUser(String identifier, String email, String name) {
        this.identifier = identifier;
        this.email = email;
        this.name = name;
    }

    @Override
    public String toString() { return identifier + " <" + email + "> " + name; }

    public static class Builder {
        private final String mIdentifier, mEmail;
        private String mName;

        public Builder(String identifier, String email) {
            mIdentifier = identifier;
            mEmail = email;
        }

        public Builder setName(String name) { mName = name; return this; }

        public HelpshiftUser build() { return new HelpshiftUser(mIdentifier, mEmail, mName); }
    }
}
