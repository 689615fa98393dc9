package com.evdanix.video.bean;

/**
 * The forced-share content (appShare/findForceShareList).
 */
public class ShareInfo {
}
