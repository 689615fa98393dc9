/*
 * Serializable holder for a token string and a user id string.
 */
package com.lormevio.app_login.model;

import java.io.Serializable;

public class LoginToken implements Serializable {
    public String token;
    public String userId;
}
