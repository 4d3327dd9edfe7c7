// Stand-in for the Facebook SDK (com.facebook.HttpMethod): Graph request methods.
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
