/*
 * Fetches timestamp data through NetworkBoundResource2, which takes a DataResponse envelope rather
 * than BaseResponse and yields the bare TimestampData to callers.
 */
package com.lormevio.math.repository;

import android.arch.lifecycle.LiveData;

import com.lormevio.lib_core.http.bean.DataResponse;
import com.lormevio.lib_core.net.model.TimestampData;
import com.lormevio.lib_core.resource.ApiResponse;
import com.lormevio.lib_core.resource.NetworkBoundResource2;
import com.lormevio.lib_core.resource.Resource;
import com.lormevio.math.api.TimestampApi;

import org.jetbrains.annotations.NotNull;

import retrofit2.Retrofit;

public class TimestampRepository {
    private TimestampApi api;

    public TimestampRepository(Retrofit retrofit) {
        api = retrofit.create(TimestampApi.class);
    }

    public LiveData<Resource<TimestampData>> getTimestamp() {
        // A new wrapper and a new POST are made on every call; nothing is cached in this
        // repository.
        return new NetworkBoundResource2<TimestampData, DataResponse<TimestampData>>() {
            @Override
            @NotNull
            protected LiveData<ApiResponse<DataResponse<TimestampData>>> createCall() {
                return api.getTimestamp();
            }
        }.getResult();
    }
}
