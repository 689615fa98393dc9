/*
 * Loader for string-valued BaseResponse bodies that also recognises session problems. Construction
 * seeds LOADING and calls fetch, which subscribes the mediator to createSource's LiveData when
 * connected. Body state 200 yields SUCCESS with the body's message as data, 501 and 502 yield
 * TOKENINVALID and LOGININVALID, and other states yield APIERROR with that message. A
 * TokenErrorResponse also maps to TOKENINVALID, while failed responses become TIMEOUT or a
 * system-error APIERROR.
 */
package com.lormevio.lib_core.resource

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MediatorLiveData
import android.support.annotation.MainThread
import com.blankj.utilcode.util.NetworkUtils
import com.lormevio.lib_core.R
import com.lormevio.lib_core.bean.BaseResponse
import com.lormevio.lib_core.utils.CommonUtils

abstract class StringResourceLoader @MainThread constructor() {

    private val resultHolder = MediatorLiveData<Resource<String>>()

    init {
        resultHolder.value = Resource.loading(null)
        fetch()
    }

    private fun fetch() {
        // When NetworkUtils.isConnected() is false, createSource is never called and NETERROR is the only result.
        if (!NetworkUtils.isConnected()) {
            val netErrorMsg = CommonUtils.getString2(R.string.msg_net_error)
            updateResult(Resource.netError(netErrorMsg, null))
        } else {
            val apiResponse = createSource()
            resultHolder.addSource(apiResponse) { response ->
                when (response) {
                    is ResourceSuccess -> {
                        val responseBody = response.body
                        // Example: state 501 gives TOKENINVALID with null data and null message,
                        // so observers get no server text; state 404 gives APIERROR carrying the
                        // body's message.
                        when (responseBody.state) {
                            200 -> updateResult(Resource.success(responseBody.message))
                            501 -> updateResult(Resource.tokenInvalid())
                            502 -> updateResult(Resource.loginInvalid())
                            else -> updateResult(Resource.apiError(responseBody.message, null))
                        }
                    }

                    is TokenErrorResponse -> updateResult(Resource.tokenInvalid())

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
                        // Only responses matching none of ResourceSuccess, TokenErrorResponse or
                        // ErrorApiResponse, tested in that order, reach this generic system error.
                        // A TokenErrorResponse is therefore never treated as an ErrorApiResponse.
                        val errorMsg = CommonUtils.getString2(R.string.msg_system_error)
                        updateResult(Resource.apiError(errorMsg, null))
                    }
                }
            }
        }
    }


    @MainThread
    private fun updateResult(newValue: Resource<String>) {
        // Skips equal states; for example, two successive TOKENINVALID values have identical
        // fields and notify observers once.
        if (resultHolder.value != newValue) {
            resultHolder.value = newValue
        }
    }

    fun getResult(): LiveData<Resource<String>> {
        return resultHolder
    }

    @MainThread
    protected abstract fun createSource(): LiveData<ApiResponse<BaseResponse<String>>>


}
