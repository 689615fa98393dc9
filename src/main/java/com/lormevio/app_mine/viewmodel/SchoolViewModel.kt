/*
 * Drives a cascading school picker and saves the chosen school. Province, city, district and
 * school lists are fetched in turn, each keyed by the code picked at the level before, and each is
 * published to its own LiveData. All four loaders share one callback pattern that reports loading
 * and network state through the BasicViewModel emit methods. submitSchool and updateSchool post
 * the server message to submitResult. submitSchool also writes the school name into the cached
 * current user.
 */
package com.lormevio.app_mine.viewmodel

import android.arch.lifecycle.MutableLiveData
import com.lormevio.app_mine.R
import com.lormevio.app_mine.repository.SchoolRepository
import com.lormevio.lib_core.AppInitializer
import com.lormevio.lib_core.basic.BasicViewModel
import com.lormevio.lib_core.bean.CityData
import com.lormevio.lib_core.bean.ProvinceData
import com.lormevio.lib_core.bean.RegionData
import com.lormevio.lib_core.bean.SchoolData
import com.lormevio.lib_core.bean.BaseResponse
import com.lormevio.lib_core.model.User
import com.lormevio.lib_core.resource.ResultObserver
import com.ui.toast.ToastProvider
import java.util.concurrent.atomic.AtomicReference

/**
 * 修改学校
 */
class SchoolViewModel : BasicViewModel() {

    /**
     * Created on first access, so environment is read only once a request is made.
     */
    private val repository: SchoolRepository by lazy {
        SchoolRepository(environment.fudaoRetrofit())
    }

    /**
     * Each list LiveData changes only when a reply has state 200 and non-null data; any other
     * reply keeps the previous list.
     */
    val provinces = MutableLiveData<ProvinceData>()
    val cities = MutableLiveData<CityData>()
    val districts = MutableLiveData<RegionData>()
    val schools = MutableLiveData<SchoolData>()
    /**
     * Holds the server message after a successful submit or update.
     */
    val submitResult = MutableLiveData<Any?>()

    /**
     * Top of the cascade; the province picked from this result supplies the provinceCode that
     * loadCities takes.
     */
    fun loadProvinces() {
        repository.getProvinceList()
                .observeForever(object : ResultObserver<BaseResponse<ProvinceData>>() {
                    // The loading callback calls emitEmpty. The success callback calls
                    // emitProgress before it checks the reply, whether or not the data turns out
                    // usable.
                    override fun onLoading() {
                        emitEmpty()
                    }

                    override fun onSuccess(model: BaseResponse<ProvinceData>?) {
                        emitProgress()
                        if (200 == model!!.state && null != model.data) {
                            provinces.value = model.data
                        }
                    }

                    // 忽略失败消息
                    override fun onApiError(msg: String?) {}

                    // A network failure calls emitNoNetwork and leaves provinces untouched.
                    override fun onNetError(status: String?) {
                        emitNoNetwork()
                    }
                })
    }

    /**
     * Fetches cities for a province code; the chosen city's code feeds loadDistricts.
     */
    fun loadCities(provinceCode: String) {
        repository.getCityList(provinceCode)
                .observeForever(object : ResultObserver<BaseResponse<CityData>>() {
                    override fun onLoading() {
                        emitEmpty()
                    }

                    override fun onSuccess(model: BaseResponse<CityData>?) {
                        emitProgress()
                        if (200 == model!!.state && null != model.data) {
                            cities.value = model.data
                        }
                    }

                    // 忽略失败消息
                    override fun onApiError(msg: String?) {}

                    override fun onNetError(status: String?) {
                        emitNoNetwork()
                    }
                })
    }

    /**
     * Fetches districts for a city code; the chosen district's code feeds loadSchools.
     */
    fun loadDistricts(cityCode: String) {
        repository.getDistrictList(cityCode)
                .observeForever(object : ResultObserver<BaseResponse<RegionData>>() {
                    override fun onLoading() {
                        emitEmpty()
                    }

                    override fun onSuccess(model: BaseResponse<RegionData>?) {
                        emitProgress()
                        if (200 == model!!.state && null != model.data) {
                            districts.value = model.data
                        }
                    }

                    // 忽略失败消息
                    override fun onApiError(msg: String?) {}

                    override fun onNetError(status: String?) {
                        emitNoNetwork()
                    }
                })
    }

    /**
     * Fetches schools for a region code, the last lookup before submitting.
     */
    fun loadSchools(regionCode: String) {
        repository.getSchoolList(regionCode)
                .observeForever(object : ResultObserver<BaseResponse<SchoolData>>() {
                    override fun onLoading() {
                        emitEmpty()
                    }

                    override fun onSuccess(model: BaseResponse<SchoolData>?) {
                        emitProgress()
                        if (200 == model!!.state && null != model.data) {
                            schools.value = model.data
                        }
                    }

                    // 忽略失败消息
                    override fun onApiError(msg: String?) {}

                    override fun onNetError(status: String?) {
                        emitNoNetwork()
                    }
                })
    }

    /**
     * Sends the full selection, each id with its name. On state 200 it publishes the message and
     * saves schoolName into the cached user. Unlike the list loaders, it does not override
     * onApiError. A network failure here toasts mi_net_error instead of calling emitNoNetwork.
     */
    fun submitSchool(provinceId: Int, province: String, cityId: Int, city: String, districtId: Int, district: String, schoolId: Int, schoolName: String) {
        repository.updateSchoolInfo(provinceId, province, cityId, city, districtId, district, schoolId, schoolName)
                .observeForever(object : ResultObserver<BaseResponse<Any>>() {
                    override fun onSuccess(model: BaseResponse<Any>?) {
                        if (200 == model!!.state) {
                            submitResult.value = model.message
                            saveSchoolName(schoolName)
                        }
                    }

                    override fun onNetError(status: String?) {
                        ToastProvider.getManager().showText(AppInitializer.getInstance().application, AppInitializer.getInstance().application.getString(R.string.mi_net_error))
                    }
                })
    }

    /**
     * Same request as submitSchool with extraId added. Success only posts to submitResult and
     * never calls saveSchoolName, so the cached user's school name is left as it was.
     */
    fun updateSchool(provinceId: Int, province: String, cityId: Int, city: String, districtId: Int, district: String, schoolId: Int, schoolName: String, extraId: Int) {
        repository.updateSchoolInfoWithExtra(provinceId, province, cityId, city, districtId, district, schoolId, schoolName, extraId)
                .observeForever(object : ResultObserver<BaseResponse<Any>>() {
                    override fun onSuccess(model: BaseResponse<Any>?) {
                        if (200 == model!!.state) {
                            submitResult.value = model.message
                        }
                    }

                    // 忽略失败消息
                    override fun onApiError(msg: String?) {}

                    override fun onNetError(status: String?) {
                        ToastProvider.getManager().showText(AppInitializer.getInstance().application, AppInitializer.getInstance().application.getString(R.string.mi_net_error))
                    }
                })
    }

    /**
     * Reads the current user by subscribing to observe(). The reference holds a user only if one
     * is emitted before subscribe returns; otherwise a fresh User() is used.
     */
    fun saveSchoolName(s: String?) {
        val reference = AtomicReference<User>()

        val disposable = environment.currentUserType().observe()
                .filter(SchoolNotNullFilter)
                .map(SchoolPersonMapper)
                .subscribe(SchoolPersonCapture(reference))
        // Handed to addDisposable because the subscription stays open after this method returns.
        // Later emissions still overwrite reference, but nothing reads them.
        addDisposable(disposable)

        val user = reference.get() ?: User()
        // Nothing is saved when the user has no person. Otherwise s must be non-null, and the
        // whole user is passed to update().
        user.person?.let {
            it.schoolName = s!!
            environment.currentUserType().update(user)
        }
    }
}
