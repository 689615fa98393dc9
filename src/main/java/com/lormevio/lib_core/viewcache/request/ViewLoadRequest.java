/*
 * Joins request state and loading callbacks into the type the view cache passes around.
 */
package com.lormevio.lib_core.viewcache.request;

public interface ViewLoadRequest<T extends ValidatableData> extends ViewRequest<T>, ViewRequestCallback<T> {
}
