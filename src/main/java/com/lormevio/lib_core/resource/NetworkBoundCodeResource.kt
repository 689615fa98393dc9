/*
 * Turns a LiveData of API responses into a LiveData of Resource states for the UI. Construction
 * sets LOADING and immediately calls fetch. If there is no connection, fetch reports NETERROR
 * without calling createCall; otherwise it subscribes the mediator to the LiveData that createCall
 * returns. Each emission is classified: body code 200 with a non-null result becomes SUCCESS,
 * other codes or a null result become APIERROR carrying the body's msg, and failed responses
 * become TIMEOUT or a system-error APIERROR. Every write goes through updateResult, and callers
 * observe only what getResult returns.
 */
package com.lormevio.lib_core.resource

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MediatorLiveData
import android.support.annotation.MainThread
import com.blankj.utilcode.util.NetworkUtils
import com.lormevio.lib_core.R
import com.lormevio.lib_core.entity.ApiBody
import com.lormevio.lib_core.utils.CommonUtils

/**
 * Because fetch runs from init, createCall is invoked while the subclass is still being
 * constructed, before its own property initializers have run.
 */
abstract class NetworkBoundCodeResource<ResultType, RequestType : ApiBody<ResultType>> @MainThread constructor() {

    private val resultHolder = MediatorLiveData<Resource<ResultType>>()

    init {
        resultHolder.value = Resource.loading(null)
        fetch()
    }

    private fun fetch() {
        if (!NetworkUtils.isConnected()) {
            val netErrorMsg = CommonUtils.getString2(R.string.msg_net_error)
            updateResult(Resource.netError(netErrorMsg, null))
        } else {
            val apiResponse = createCall()
            // The source stays attached, so every later emission of apiResponse is classified
            // again and can replace an earlier state.
            resultHolder.addSource(apiResponse) { response ->
                when (response) {
                    is ResourceSuccess -> {
                        val responseBody = response.body
                        when (responseBody.code) {
                            200 -> {
                                // A 200 with a null result is not treated as success; it is
                                // reported as APIERROR using the body's msg.
                                if (responseBody.result != null) updateResult(Resource.success(responseBody.result))
                                else {
                                    val errorMsg = responseBody.msg
                                    updateResult(Resource.apiError(errorMsg, null))
                                }
                            }
                            else -> {
                                val errorMsg = responseBody.msg
                                updateResult(Resource.apiError(errorMsg, null))
                            }
                        }
                    }
                    is ErrorApiResponse -> {
                        // Failures mentioning a timeout are reported as timeouts, all others as system errors
                        if (response.errorMessage.contains("timeout") || response.errorMessage.contains("timed out")) {
                            // The match above is case-sensitive: "connect timed out" lands here,
                            // while a message containing only "Timeout" falls to the system-error
                            // branch.
                            val timeoutMsg = CommonUtils.getString2(R.string.not_net_work)
                            updateResult(Resource.timeout(timeoutMsg))
                        } else {
                            val errorMsg = CommonUtils.getString2(R.string.msg_system_error)
                            updateResult(Resource.apiError(errorMsg, null))
                        }
                    }
                    else -> {
                        val errorMsg = CommonUtils.getString2(R.string.msg_system_error)
                        updateResult(Resource.apiError(errorMsg, null))
                    }
                }
            }
        }
    }

    @MainThread
    private fun updateResult(newValue: Resource<ResultType>) {
        // Resource is a data class, so states with equal fields compare equal and are not emitted
        // twice; for example, two identical APIERROR values with the same message notify observers
        // once.
        if (resultHolder.value != newValue) {
            resultHolder.value = newValue
        }
    }

    fun getResult(): LiveData<Resource<ResultType>> {
        return resultHolder
    }

    @MainThread
    protected abstract fun createCall(): LiveData<ApiResponse<RequestType>>


}
