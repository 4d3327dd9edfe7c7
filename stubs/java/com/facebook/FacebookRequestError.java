// Stand-in for the Facebook SDK (com.facebook.FacebookRequestError): error of a Graph response.
package com.facebook;

public class FacebookRequestError {
    /**
     * The Facebook SDK also has a TRANSIENT category, which this stub lacks, so callers never
     * receive it.
     */
    public enum Category { LOGIN_RECOVERABLE, OTHER }

    private final Category mCategory;
    private final int mErrorCode;
    private final String mErrorMessage;

    FacebookRequestError(Category category, int errorCode, String errorMessage) {
        mCategory = category;
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public Category getCategory() {
        return mCategory;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    @Override
    public String toString() {
        return "{FacebookRequestError: category " + mCategory + ", code " + mErrorCode + ", message " + mErrorMessage + "}";
    }
}
