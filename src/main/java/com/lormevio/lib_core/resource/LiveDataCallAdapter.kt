/*
 * Wraps a Retrofit call in a LiveData that enqueues the request when it first becomes active. It
 * posts the response or failure as an ApiResponse built by ApiResponse.create, and responseType
 * returns the body type that the factory supplies.
 */
package com.lormevio.lib_core.resource

import android.arch.lifecycle.LiveData
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import java.lang.reflect.Type
import java.util.concurrent.atomic.AtomicBoolean

class LiveDataCallAdapter<R>(private val responseType:Type):CallAdapter<R,LiveData<ApiResponse<R>>> {


    override fun responseType(): Type {
       return  responseType
    }

    override fun adapt(call: Call<R>): LiveData<ApiResponse<R>> {
        return object : LiveData<ApiResponse<R>>() {
            /**
             * Stays true after the first start, so observers that leave and come back never send
             * the request again.
             */
            private val started = AtomicBoolean(false)

            override fun onActive() {
                super.onActive()

                // the call is enqueued only once, on the first active observer
                if (started.compareAndSet(false, true)) {
                    call.enqueue(object : Callback<R> {
                        override fun onResponse(call: Call<R>, response: Response<R>) {
                            // postValue works from any thread, so it does not matter which thread
                            // runs the callback.
                            postValue(ApiResponse.create(response))
                        }

                        override fun onFailure(call: Call<R>, throwable: Throwable) {
                            postValue(ApiResponse.create(throwable))
                        }
                    })
                }

            }
        }
    }
}
