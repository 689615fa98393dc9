/*
 * Runs one request per instance from its constructor and exposes the outcome as LiveData of
 * Resource<String>. A loading value is set first, then connectivity is checked. When offline, a
 * net error is posted and fetchData is never called. When online, the LiveData from fetchData
 * becomes a source, and each ApiResponse it emits is mapped to success, API error, token-invalid,
 * timeout or system error. Every write goes through postResource on the main thread, which skips a
 * value equal to the current one.
 */
package com.lormevio.lib_core.resource

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MediatorLiveData
import android.support.annotation.MainThread
import com.lormevio.lib_core.R
import com.lormevio.lib_core.entity.ApiBody
import com.lormevio.lib_core.utils.CommonUtils

/**
 * 检查网络后请求数据，并把接口返回转换为 [Resource]
 */
abstract class ResourceViewModel @MainThread constructor() {

    private val resultLiveData = MediatorLiveData<Resource<String>>()

    init {
        resultLiveData.value = Resource.loading(null)
        // fetchData runs here, inside the base constructor, so an override must not rely on
        // subclass properties, which are not yet initialised.
        requestData()
    }

    private fun requestData() {
        if (!com.blankj.utilcode.util.NetworkUtils.isConnected()) {
            postResource(Resource.netError(CommonUtils.getString2(R.string.msg_net_error), null))
            return
        }
        val source = fetchData()
        resultLiveData.addSource(source) { response ->
            when (response) {
                is ResourceSuccess -> when (response.data.code) {
                    200 -> {
                        val result = response.data.result
                        if (result != null) {
                            postResource(Resource.success(result))
                        } else {
                            postResource(Resource.apiError(response.data.msg, null))
                        }
                    }
                    else -> postResource(Resource.apiError(response.data.msg, null))
                }

                is TokenErrorResponse -> {
                    postResource(Resource.tokenInvalid())
                }
                is ErrorApiResponse -> {
                    // Matching is by substring: a message such as "timeout" or "Read timed out"
                    // yields timeout, and anything else yields a system error.
                    if (response.errorMessage.contains("timeout")||response.errorMessage.contains("timed out")){
                        postResource(Resource.timeout(CommonUtils.getString2(R.string.not_net_work)))
                    } else {
                        postResource(Resource.apiError(CommonUtils.getString2(R.string.msg_system_error), null))
                    }
                }
                else -> postResource(Resource.apiError(CommonUtils.getString2(R.string.msg_system_error), null))
            }
        }
    }

    @MainThread
    private fun postResource(resource: Resource<String>) {
        if (resultLiveData.value != resource)
            resultLiveData.value = resource
    }

    @MainThread
    protected abstract fun fetchData(): LiveData<ApiResponse<ApiBody<String>>>

    fun getResultLiveData(): LiveData<Resource<String>> = resultLiveData
}
