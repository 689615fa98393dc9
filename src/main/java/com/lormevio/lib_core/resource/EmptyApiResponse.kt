/*
 * Marks a successful response with no body or with status 204.
 */
package com.lormevio.lib_core.resource

class EmptyApiResponse<T> : ApiResponse<T>()
