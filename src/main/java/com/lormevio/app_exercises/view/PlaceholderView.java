/*
 * Empty public class with no fields or methods.
 */
package com.lormevio.app_exercises.view;

public class PlaceholderView {
}
