/*
 * Envelope pairing a state code and message with a PositionConfig payload.
 */
package com.lormevio.math.bean;

import com.lormevio.lib_core.bean.PositionConfig;

import java.io.Serializable;

public class PositionInfoResponse implements Serializable {
    public int state;
    public String message;
    public PositionConfig data;
}
