/*
 * Serializable result holding whether an account exists, as an int flag.
 */
package com.lormevio.app_login.model;

import java.io.Serializable;

public class AccountExistResult implements Serializable {
    public int isExist;
}
