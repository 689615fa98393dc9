/*
 * Empty class with no members; ToastProvider holds one static instance of it.
 */
package com.ui.toast;

public class ToastLock {}
