/*
 * Outcome categories for Resource; every loader starts at LOADING.
 */
package com.lormevio.lib_core.resource

enum class Status {
    SUCCESS,
    DATAINVALID,
    APIERROR,
    NETERROR,
    TIMEOUT,
    TOKENINVALID,
    LOGININVALID,
    LOADING
}
