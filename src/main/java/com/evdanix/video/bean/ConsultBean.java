package com.evdanix.video.bean;

/**
 * The consultation count of a course (getZixunCount). No member is read in the build yet.
 */
public class ConsultBean {
}
