// Stand-in for the Facebook SDK's com.facebook.login.LoginResult: a completed sign-in.
package com.facebook.login;

public class LoginResult {
}
