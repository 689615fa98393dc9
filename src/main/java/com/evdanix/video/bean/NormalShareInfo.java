package com.evdanix.video.bean;

/**
 * The common share content (appShare/findCommonShareList). No member is read in the build yet.
 */
public class NormalShareInfo {
}
