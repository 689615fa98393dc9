/*
 * Serializable description of one position, identified by id, name and type, holding a list of
 * entries whose fields, including colors, image paths and URLs, are all kept as strings.
 */
package com.lormevio.lib_core.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PositionConfig implements Serializable {
    public int id;
    public String place;
    public String port;
    public ArrayList<PositionConfigItem> positionConfigureList;
    public String positionName;
    public int positionType;
    public String size;

    public static class PositionConfigItem implements Serializable {
        public String appType;
        public String color;
        public String imageServerPath;
        public String name;
        public String onlineTime;
        public String pic;
        public String picUnchoose;
        public String port;
        public String url;
        public String urlType;
    }
}
