// Stand-in for the Vungle SDK 6 (com.vungle.warren.error): an error of the SDK.
package com.vungle.warren.error;

public class VungleException extends Exception {
    public VungleException(String message) {
        super(message);
    }
}
