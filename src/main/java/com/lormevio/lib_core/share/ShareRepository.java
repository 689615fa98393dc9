/*
 * Loads share information over the network: the constructor turns ShareApi into a Retrofit proxy
 * once, and loadShareInfo wraps each request in a NetworkOnlyResource whose createCall issues it.
 */
package com.lormevio.lib_core.share;

import android.arch.lifecycle.LiveData;

import com.lormevio.lib_core.resource.ApiResponse;
import com.lormevio.lib_core.resource.NetworkOnlyResource;
import com.lormevio.lib_core.resource.Resource;
import com.model.ShareInfo;

import org.jetbrains.annotations.NotNull;

import retrofit2.Retrofit;

public class ShareRepository {
    private ShareApi api;

    public ShareRepository(Retrofit retrofit) {
        api = retrofit.create(ShareApi.class);
    }

    public LiveData<Resource<com.lormevio.lib_core.bean.BaseResponse<ShareInfo>>> loadShareInfo(int shareType) {
        return new NetworkOnlyResource<ShareInfo>() {
            @NotNull
            @Override
            protected LiveData<ApiResponse<com.lormevio.lib_core.bean.BaseResponse<ShareInfo>>> createCall() {
                // shareType is boxed to Integer to fit the Number parameter, so 3 becomes
                // ?shareType=3.
                return api.getShareInfo(shareType);
            }
        }.getResult();
    }
}
