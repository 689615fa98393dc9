/*
 * Serializable wrapper holding a single integer unread count.
 */
package com.lormevio.lib_core.bean;

import java.io.Serializable;

public class UnreadCount implements Serializable {
    public int unread;
}
