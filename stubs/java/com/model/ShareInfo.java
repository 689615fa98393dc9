/**
 * Stand-in for the maker's share kit (not in the tree, not served): the body of the share-info
 * request. It is a ShareModels, which is how the practice page reads it.
 */
package com.model;

public class ShareInfo extends ShareModels {
}
