package com.evdanix.video.bean;

/**
 * One entry of a course's function strip (getCourseConfigs). No member is read in the build yet.
 */
public class NavigatEntity {
}
