/*
 * Envelope pairing a state code and message with a UserGuideTree payload.
 */
package com.lormevio.math.bean;

import com.lormevio.lib_core.bean.UserGuideTree;

import java.io.Serializable;

public class TeachMaterialTreeResponse implements Serializable {
    public int state;
    public String message;
    public UserGuideTree data;
}
