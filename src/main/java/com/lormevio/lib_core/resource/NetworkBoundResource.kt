/*
 * Sends a network request when a subclass is built and exposes the outcome as a LiveData of
 * Resource, unwrapping BaseResponse so that success carries only its data. The constructor posts
 * loading and calls fetch, which either reports a network error or observes createCall's LiveData
 * and maps each ApiResponse to a Resource through setResult. Since fetch runs from this base init
 * block, createCall runs before the subclass's own property initializers.
 */
package com.lormevio.lib_core.resource

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MediatorLiveData
import android.arch.lifecycle.Observer
import android.support.annotation.MainThread
import com.lormevio.lib_core.R
import com.lormevio.lib_core.bean.BaseResponse
import com.lormevio.lib_core.utils.CommonUtils

abstract class NetworkBoundResource<ResultType, RequestType : BaseResponse<ResultType>> @MainThread constructor() {

    // 通过 LiveData 通知调用者
    private val result = MediatorLiveData<Resource<ResultType>>()

    init {
        // Loading is the first value observers see; with no network it is replaced at once by the
        // network error.
        result.value = Resource.factory.loading(null)
        fetch()
    }


    // 从网络中获取数据
    private fun fetch() {
        //判断网络是否可用
        if (!com.blankj.utilcode.util.NetworkUtils.isConnected()) {
            val msg = CommonUtils.getString2(R.string.msg_net_error)
            setResult(Resource.factory.netError(msg, null))
        } else {
            val apiResponse = createCall()
            // A MediatorLiveData observes its sources only while it has active observers, so the
            // request from createCall starts once getResult is observed.
            result.addSource(apiResponse, object : Observer<ApiResponse<RequestType>?> {
                override fun onChanged(apiResponse: ApiResponse<RequestType>?) {
                    handleResponse(apiResponse)
                }

                /**
                 * 处理数据
                 * 1. 判断是否成功
                 * 2. 内置 state 是否成功, 当 state = SUCCESS 时说明是有数据返回的
                 */
                private fun handleResponse(apiResponse: ApiResponse<RequestType>?) {
                    if (apiResponse is ResourceSuccess) {
                        val body = apiResponse.data
                        // state is the application code inside a body already received with a
                        // successful HTTP status; for example, HTTP 200 with state 502 still ends
                        // as loginInvalid.
                        when (body.state) {
                            200 -> {
                                val data = body.data
                                // State 200 with null data is reported as an API error with the
                                // body's message.
                                if (data != null) {
                                    setResult(Resource.factory.success(data))
                                } else {
                                    val msg = body.message
                                    setResult(Resource.factory.apiError(msg, null))
                                }
                            }
                            501 -> {
                                //token失效
                                setResult(Resource.factory.tokenInvalid())
                            }
                            502 -> {
                                //未登录或者登录失效
                                setResult(Resource.factory.loginInvalid())
                            }
                            503 -> {
                                //数据返回异常
                                setResult(Resource.factory.dataInvalid())
                            }
                            else -> {
                                val msg = body.message
                                setResult(Resource.factory.apiError(msg, null))
                            }
                        }
                    } else if (apiResponse is TokenErrorResponse) {
                        // ApiResponse.create maps HTTP 501 here, so it ends in the same state as a
                        // body state of 501.
                        setResult(Resource.factory.tokenInvalid())

                    } else if (apiResponse is ErrorApiResponse) {
                        // Throwables that ApiResponse.create does not recognise arrive as
                        // "timeout". A message with either text becomes a timeout, and any other
                        // message becomes a generic system error.
                        if (apiResponse.errorMessage.contains("timeout") || apiResponse.errorMessage.contains("timed out")) {
                            val msg = CommonUtils.getString2(R.string.not_net_work)
                            setResult(Resource.factory.timeout(msg))
                        } else {
                            val msg = CommonUtils.getString2(R.string.msg_system_error)
                            setResult(Resource.factory.apiError(msg, null))
                        }
                    } else {
                        // Covers EmptyApiResponse and null, so a success without a body is shown
                        // as a system error.
                        val msg = CommonUtils.getString2(R.string.msg_system_error)
                        setResult(Resource.factory.apiError(msg, null))
                    }

                }

            })
        }

    }

    @MainThread
    private fun setResult(newValue: Resource<ResultType>) {
        // Uses Resource equality to skip assigning a value equal to the current one, so observers
        // are not notified again for the same state.
        if (result.value != newValue) {
            result.value = newValue
        }
    }

    // 创建 createCall() 用于从网络中获取数据
    @MainThread
    protected abstract fun createCall(): LiveData<ApiResponse<RequestType>>

    // 获取到的数据要转换成 LiveData 因此这边返回 LiveData
    fun getResult(): LiveData<Resource<ResultType>> {
        return result
    }
}
