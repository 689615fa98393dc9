/**
 * Stand-in for MPAndroidChart (the maker's fork; not served):  the x axis; the fork marks the label of the current position.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;
    private int currentPosition = -1;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    public void setCurrentPostion(int position) {
        currentPosition = position;
    }

    public int getCurrentPostion() {
        return currentPosition;
    }
}
