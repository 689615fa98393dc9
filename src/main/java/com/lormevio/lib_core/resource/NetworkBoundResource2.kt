/*
 * Generic loader that maps a LiveData of DataResponse-typed API responses onto Resource states.
 * The constructor seeds LOADING and runs fetch. fetch checks connectivity first, then attaches
 * createCall's LiveData as a mediator source whose callback classifies every emission. State 0
 * with non-null resInfo becomes SUCCESS with that data; state 0 without resInfo, and every other
 * state, become APIERROR using stateInfo or the "unknow error" fallback. Failed responses become
 * TIMEOUT or a system-error APIERROR, and any other response type also yields that system error.
 */
package com.lormevio.lib_core.resource

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MediatorLiveData
import android.support.annotation.MainThread
import com.blankj.utilcode.util.NetworkUtils
import com.lormevio.lib_core.R
import com.lormevio.lib_core.http.bean.DataResponse
import com.lormevio.lib_core.utils.CommonUtils

abstract class NetworkBoundResource2<ResultType, RequestType : DataResponse<ResultType>> @MainThread constructor() {

    private val resultHolder = MediatorLiveData<Resource<ResultType>>()

    init {
        // LOADING is emitted before fetch. If NetworkUtils.isConnected() is false it is immediately replaced by
        // NETERROR.
        resultHolder.value = Resource.loading(null)
        fetch()
    }

    private fun fetch() {
        if (!NetworkUtils.isConnected()) {
            val netErrorMsg = CommonUtils.getString2(R.string.msg_net_error)
            updateResult(Resource.netError(netErrorMsg, null))
        } else {
            // createCall is called at most once per instance, from the constructor, so a new
            // request needs a new loader object.
            val apiResponse = createCall()
            resultHolder.addSource(apiResponse) { response ->
                when (response) {
                    is ResourceSuccess -> {
                        val responseBody = response.body
                        when (responseBody.state) {
                            0 -> {
                                // Example: state 0 with resInfo present gives SUCCESS(data); state
                                // 0 with resInfo null gives APIERROR with stateInfo; state 3 gives
                                // APIERROR regardless of resInfo.
                                if (responseBody.resInfo != null) updateResult(Resource.success(responseBody.resInfo))
                                else {
                                    val errorMsg = responseBody.stateInfo ?: "unknow error"
                                    updateResult(Resource.apiError(errorMsg, null))
                                }
                            }
                            else -> {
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
                        // Reached only by response types not matched above; their details are
                        // dropped in favour of the generic system-error text.
                        val errorMsg = CommonUtils.getString2(R.string.msg_system_error)
                        updateResult(Resource.apiError(errorMsg, null))
                    }
                }
            }
        }
    }

    @MainThread
    private fun updateResult(newValue: Resource<ResultType>) {
        if (resultHolder.value != newValue) {
            resultHolder.value = newValue
        }
    }

    /**
     * Returns the mediator itself, typed as read-only LiveData, so observers cannot set states.
     */
    fun getResult(): LiveData<Resource<ResultType>> {
        return resultHolder
    }

    @MainThread
    protected abstract fun createCall(): LiveData<ApiResponse<RequestType>>


}
