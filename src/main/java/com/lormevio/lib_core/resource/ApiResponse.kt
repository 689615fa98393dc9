/*
 * Converts a Retrofit result into the ApiResponse subtype that the resource classes branch on. A
 * successful response with a body becomes ResourceSuccess with that body and its "link" header. An
 * empty body or status 204 becomes EmptyApiResponse, status 501 becomes TokenErrorResponse, and
 * any other failure becomes ErrorApiResponse.
 */
package com.lormevio.lib_core.resource

import retrofit2.Response
import java.net.UnknownHostException
import java.net.UnknownServiceException

abstract class ApiResponse<T> {

    companion object {
        fun <T> create(error: Throwable): ErrorApiResponse<T> {
            if (error is UnknownHostException) {
                return ErrorApiResponse(error.message ?: "unknown error");
            }
            if (error is UnknownServiceException) {
                return ErrorApiResponse(error.message ?: "unknown error");
            }
            // Every other throwable becomes the text "timeout", which the resource classes report
            // as a timeout.
            return ErrorApiResponse("timeout");
        }


        fun <T> create(response: Response<T>): ApiResponse<T> {
            if (response.isSuccessful) {
                val body = response.body()

                return if (body == null || response.code() == 204) {
                    EmptyApiResponse();
                } else {
                    val linkHeader = response.headers()?.get("link")

                    ResourceSuccess(data = body, linkHeader = linkHeader)
                }
            } else {

               val errorBody =  response.errorBody()?.string()

                // An empty or missing error body falls back to the HTTP status message.
                val errorMsg = if(errorBody.isNullOrEmpty()) {
                   response.message()
                } else errorBody

                return if (response.code() == 501) {
                    TokenErrorResponse(errorMsg ?: "unknown error");
                } else {
                    ErrorApiResponse(errorMsg ?: "unknown error");
                }
            }
        }
    }
}
