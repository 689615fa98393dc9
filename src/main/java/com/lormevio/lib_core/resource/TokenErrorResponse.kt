/*
 * Error case of ApiResponse that ResourceViewModel maps to a token-invalid resource.
 */
package com.lormevio.lib_core.resource

data class TokenErrorResponse<T>(val errorMessage: String) : ApiResponse<T>()
