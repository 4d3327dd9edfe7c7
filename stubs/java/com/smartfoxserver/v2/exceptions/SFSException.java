// Stand-in for the SmartFoxServer 2X API's SFSException (com.smartfoxserver.v2.exceptions).
package com.smartfoxserver.v2.exceptions;

public class SFSException extends Exception {
    public SFSException(String message) { super(message); }
}
