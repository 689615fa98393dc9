/*
 * Immutable status, data and message triple emitted by the loaders and built through the
 * companion's factory functions. Being a data class, two instances with equal fields are equal,
 * which the loaders rely on to skip duplicate updates.
 */
package com.lormevio.lib_core.resource

data class Resource<out T>(
    val status: Status,
    val data: T?,
    val message: String?
) {
    companion object Factory {

        /**
         * Returns the companion object itself.
         */
        val factory: Factory
            get() = this

        fun <T> success(data: T?): Resource<T> =
            Resource(Status.SUCCESS, data, null)

        fun <T> dataInvalid(): Resource<T> =
            Resource(Status.DATAINVALID, null, null)

        fun <T> apiError(msg: String, data: T?): Resource<T> =
            Resource(Status.APIERROR, data, msg)

        fun <T> netError(msg: String, data: T?): Resource<T> =
            Resource(Status.NETERROR, data, msg)

        /**
         * A timeout carries a message but never data.
         */
        fun <T> timeout(msg: String): Resource<T> =
            Resource(Status.TIMEOUT, null, msg)

        fun <T> tokenInvalid(): Resource<T> =
            Resource(Status.TOKENINVALID, null, null)

        fun <T> loginInvalid(): Resource<T> =
            Resource(Status.LOGININVALID, null, null)

        fun <T> loading(data: T?): Resource<T> =
            Resource(Status.LOADING, data, null)

    }
}
