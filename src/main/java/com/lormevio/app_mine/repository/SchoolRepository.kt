/*
 * Supplies the region and school lookups and the school update requests, each as a one-off
 * NetworkOnlyResource over a lazily built MineApi service. The lookups form a chain: a province
 * code selects cities, a city code selects districts, and a region code selects schools. A caller
 * therefore picks each level before asking for the next. The chosen codes and names are then sent
 * with updateSchoolInfo, or with updateSchoolInfoWithExtra for a given child.
 */
package com.lormevio.app_mine.repository

import android.arch.lifecycle.LiveData
import com.lormevio.app_mine.api.MineApi
import com.lormevio.lib_core.bean.CityData
import com.lormevio.lib_core.bean.ProvinceData
import com.lormevio.lib_core.bean.RegionData
import com.lormevio.lib_core.bean.SchoolData
import com.lormevio.lib_core.bean.BaseResponse
import com.lormevio.lib_core.resource.NetworkOnlyResource
import com.lormevio.lib_core.resource.Resource
import retrofit2.Retrofit

class SchoolRepository(
    retrofit: Retrofit
) {

    private val apiService by lazy {
        retrofit.create(MineApi::class.java)
    }

    fun getProvinceList(): LiveData<Resource<BaseResponse<ProvinceData>>> {
        return object : NetworkOnlyResource<ProvinceData>() {
            override fun createCall() = apiService.getProvinceList()
        }.getResult()
    }

    fun getCityList(provinceCode: String): LiveData<Resource<BaseResponse<CityData>>> {
        return object : NetworkOnlyResource<CityData>() {
            override fun createCall() = apiService.getCityList(provinceCode)
        }.getResult()
    }

    fun getDistrictList(cityCode: String): LiveData<Resource<BaseResponse<RegionData>>> {
        return object : NetworkOnlyResource<RegionData>() {
            /**
             * The city code is sent to the getRegionList request, and the result is read as
             * RegionData.
             */
            override fun createCall() = apiService.getRegionList(cityCode)
        }.getResult()
    }

    fun getSchoolList(regionCode: String): LiveData<Resource<BaseResponse<SchoolData>>> {
        return object : NetworkOnlyResource<SchoolData>() {
            override fun createCall() = apiService.getSchoolList(regionCode)
        }.getResult()
    }

    /**
     * regionCode and districtCode are separate arguments, and both are sent. The codes are Int
     * here, although the lookups take String codes.
     */
    fun updateSchoolInfo(
        provinceCode: Int,
        province: String,
        cityCode: Int,
        city: String,
        regionCode: Int,
        district: String,
        districtCode: Int,
        schoolName: String
    ): LiveData<Resource<BaseResponse<Any>>> {
        return object : NetworkOnlyResource<Any>() {
            /**
             * Arguments keep the order of the parameter list, so reordering either side changes
             * which field each value fills.
             */
            override fun createCall() = apiService.modifySchool(
                provinceCode, province, cityCode, city, regionCode,
                district, districtCode, schoolName
            )
        }.getResult()
    }

    fun updateSchoolInfoWithExtra(
        provinceCode: Int,
        province: String,
        cityCode: Int,
        city: String,
        regionCode: Int,
        district: String,
        districtCode: Int,
        schoolName: String,
        childId: Int
    ): LiveData<Resource<BaseResponse<Any>>> {
        return object : NetworkOnlyResource<Any>() {
            /**
             * Sends the same fields as modifySchool, with childId added last, to
             * modifyChildSchool.
             */
            override fun createCall() = apiService.modifyChildSchool(
                provinceCode, province, cityCode, city, regionCode,
                district, districtCode, schoolName, childId
            )
        }.getResult()
    }

}
