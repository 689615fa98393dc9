package com.evdanix.video.bean;

/**
 * The common share content (appShare/findCommonShareList).
 */
public class NormalShareInfo {
}
