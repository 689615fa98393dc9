package com.evdanix.video.bean;

/**
 * The forced-share content (appShare/findForceShareList). No member is read in the build yet.
 */
public class ShareInfo {
}
