/*
 * Serializable result of a password check, with the outcome kept as a string.
 */
package com.lormevio.app_login.model;

import java.io.Serializable;

public class PasswordCheckResult implements Serializable {
    public String isCorrect;
}
