package com.evdanix.video.bean;

/**
 * A chapter's lecture notes (duiaApp/getStudyCoursePpt). No member is read in the build yet.
 */
public class ChaptersLecture {
}
