// Stand-in for the Facebook SDK (com.facebook.login.LoginResult): the result type of a successful login.
package com.facebook.login;

public class LoginResult {
    LoginResult() {
    }
}
