package com.lormevio.lib_core.resource

/**
 * A successful response with a body; the loaders read it as data or as body.
 */
data class ResourceSuccess<T>(val data: T, val linkHeader: String?) : ApiResponse<T>() {

    val body: T
        get() = data
}
