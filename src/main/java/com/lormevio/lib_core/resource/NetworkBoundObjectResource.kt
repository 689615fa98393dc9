/*
 * Follows the same loading pipeline as the code-based loader, but for DataResponse<Any> bodies,
 * where state 0 means success. Construction sets LOADING and calls fetch. With no connection,
 * fetch emits NETERROR and never calls createCall; otherwise it observes createCall's LiveData
 * through the mediator. A success carries resInfo as is, any other state becomes APIERROR with
 * stateInfo, and failed responses become TIMEOUT or a system-error APIERROR.
 */
package com.lormevio.lib_core.resource

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MediatorLiveData
import android.support.annotation.MainThread
import com.blankj.utilcode.util.NetworkUtils
import com.lormevio.lib_core.R
import com.lormevio.lib_core.http.bean.DataResponse
import com.lormevio.lib_core.utils.CommonUtils

abstract class NetworkBoundObjectResource @MainThread constructor() {

    private val resultHolder = MediatorLiveData<Resource<Any>>()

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
            resultHolder.addSource(apiResponse) { response ->
                when (response) {
                    is ResourceSuccess -> {
                        val responseBody = response.body
                        when (responseBody.state) {
                            0 -> {
                                // Unlike the typed variants, state 0 yields SUCCESS even when
                                // resInfo is null, so observers may receive SUCCESS with null
                                // data.
                                updateResult(Resource.success(responseBody.resInfo))
                            }
                            else -> {
                                // A null stateInfo falls back to the literal "unknow error", since
                                // apiError requires a non-null message.
                                val errorMsg = responseBody.stateInfo ?: "unknow error"
                                updateResult(Resource.apiError(errorMsg, null))
                            }
                        }
                    }
                    is ErrorApiResponse -> {
                        // Failures mentioning a timeout are reported as timeouts, all others as system errors
                        if (response.errorMessage.contains("timeout") || response.errorMessage.contains("timed out")) {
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
    private fun updateResult(newValue: Resource<Any>) {
        if (resultHolder.value != newValue) {
            // LiveData.setValue must run on the main thread, so createCall's LiveData has to
            // deliver on the main thread for this callback path to work.
            resultHolder.value = newValue
        }
    }

    fun getResult(): LiveData<Resource<Any>> {
        return resultHolder
    }

    @MainThread
    protected abstract fun createCall(): LiveData<ApiResponse<DataResponse<Any>>>


}
