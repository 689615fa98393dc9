/*
 * Carries the message of a failed call; equality and hashing use only that message, so errors with
 * the same text are equal whatever their type argument.
 */
package com.lormevio.lib_core.resource

class ErrorApiResponse<T>(val errorMessage: String) : ApiResponse<T>() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if(other is ErrorApiResponse<*>) {
            return errorMessage == other.errorMessage
        }
        return false
    }

    override fun hashCode(): Int {
        return errorMessage.hashCode()
    }

    override fun toString(): String {
        return "ApiErrorResponse(errorMessage=$errorMessage)"
    }
}
