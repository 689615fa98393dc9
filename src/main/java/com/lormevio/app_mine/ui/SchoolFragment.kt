/*
 * Shows one level of a province, city, district and school picker in a single RecyclerView, with
 * the level fixed by an int mode stored in the arguments. initViewModel reads that mode and
 * observes only the matching LiveData on SchoolViewModel; only mode 0 starts loading at once,
 * while the other modes wait for setCode to pass the parent's code. Each set…Adapter call installs
 * a new adapter, and tapping a row hands the mode and the tapped item to the callback. In mode 3
 * setSchoolAdapter also builds the letter index from each school's headLetter and keeps the list
 * in items, so the side letter bar can scroll to the first school with that letter.
 */
package com.lormevio.app_mine.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.view.View
import com.lormevio.app_mine.R
import com.lormevio.app_mine.other.OnItemActionListener
import com.lormevio.app_mine.other.OnLetterChangedListener
import com.lormevio.app_mine.viewmodel.SchoolViewModel
import com.lormevio.lib_core.basic.BasicArchFragment
import com.lormevio.lib_core.bean.City
import com.lormevio.lib_core.bean.CityData
import com.lormevio.lib_core.bean.Province
import com.lormevio.lib_core.bean.ProvinceData
import com.lormevio.lib_core.bean.Region
import com.lormevio.lib_core.bean.RegionData
import com.lormevio.lib_core.bean.School
import com.lormevio.lib_core.bean.SchoolData
import com.ui.adapter.CommonAdapter
import com.ui.adapter.CommonViewHolder
import com.ui.adapter.MultiTypeAdapter
import kotlinx.android.synthetic.main.mi_fragment_school.*
import java.util.regex.Pattern

class SchoolFragment : BasicArchFragment<SchoolViewModel>() {
    companion object {
        /**
         * The class name serves as the Bundle key under which the mode is stored.
         */
        val tag = SchoolFragment::class.java.name
        fun newInstance(mode: Int): SchoolFragment {
            val fragment = SchoolFragment()
            val bundle = Bundle()
            // Modes 0 to 3 select provinces, cities, districts and schools; any other value
            // observes nothing and shows an empty list.
            bundle.putInt(tag, mode)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Stays null until the host sets it, and while it is null row taps do nothing.
     */
    private var callBack: OnItemActionListener? = null
    fun setCallBack(callBack: OnItemActionListener) {
        this.callBack = callBack
    }

    private var mode = 0
    /**
     * Finds a lowercase ASCII letter anywhere in a head letter, which decides whether the head
     * letter is upper-cased.
     */
    private val letterPattern = Pattern.compile("[a-z]")
    /**
     * The last parent code given to setCode, kept so onRetry can reload the same list; it stays
     * empty until setCode is called.
     */
    private var code = ""

    /**
     * Holds the schools in adapter order, so an index into this list is also a RecyclerView
     * position for the letter lookup.
     */
    private var items = ArrayList<School>()
    /**
     * Distinct head letters in order of first appearance, always starting with "#", passed to the
     * letter bar as one string.
     */
    private val letters = SpannableStringBuilder()

    override fun useStatusLayout(): Boolean {
        // shouldLazyLoad always returns true, so the status layout is always used.
        return shouldLazyLoad()
    }

    override fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(SchoolViewModel::class.java)
        // The !! throws if the fragment was built without newInstance, since arguments would then
        // be null.
        mode = arguments!!.getInt(SchoolFragment.tag, 0)
        when (mode) {
            0 -> {
                viewModel.provinces.observe(this, Observer<ProvinceData> {
                    if (it != null) {
                        // A null provinceList throws here, and an empty one leaves the adapter
                        // already on screen in place.
                        if (it.provinceList!!.isNotEmpty()) {
                            setProvinceAdapter(it.provinceList!!)
                        }
                    }
                })
                // Only the top level loads without a code; the other modes load when setCode is
                // called.
                viewModel.loadProvinces()

            }
            1 -> {
                viewModel.cities.observe(this, Observer<CityData> {
                    if (it != null) {
                        if (it.cityList!!.isNotEmpty()) {
                            // When the response has type 1, that type is copied onto every city
                            // before display, so the City handed to the callback carries it.
                            if (it.type == 1) {
                                it.cityList?.forEach { city ->
                                    city.type = 1
                                }
                            }
                            setCityAdapter(it.cityList!!)
                        }
                    }
                })

            }
            2 -> {
                viewModel.districts.observe(this, Observer<RegionData> {
                    if (it != null) {
                        if (it.regionList!!.isNotEmpty()) {
                            setRegionAdapter(it.regionList!!)
                        }
                    }
                })
            }
            3 -> {
                viewModel.schools.observe(this, Observer<SchoolData> {
                    if (it != null) {
                        if (it.schoolList!!.isNotEmpty()) {
                            setSchoolAdapter(it.schoolList!!)
                        }
                    }
                })
            }
        }
    }

    override fun initData() {
        if (mode == 3) {
            sib_letter_school.visibility = View.VISIBLE
            sib_letter_school.setOnLetterChangedListener(object : OnLetterChangedListener {
                override fun onLetterChanged(s: String, position: Int) {
                    println("onChanged============letter: " + s + "   position: " + position)
                    // Linear scan for the first school whose head letter equals the tapped one;
                    // with head letters A, A, B and s = "B" it scrolls to position 2.
                    var pos = 0
                    var exist = false
                    for (e in items) {
                        val h = e.headLetter
                        if (!h.isNullOrEmpty() && e.headLetter.equals(s)) {
                            rv_list_school.smoothScrollToPosition(pos)
                            exist = true
                            break
                        }
                        pos++
                    }
                    // A letter with no matching school, such as "#" when every school has a real
                    // head letter, scrolls back to the top.
                    if (!exist) {
                        rv_list_school.smoothScrollToPosition(0)
                    }
                }

            })
        } else {
            sib_letter_school.visibility = View.GONE
        }
    }

    /**
     * An empty adapter is installed before loading so the previous parent's children are not shown
     * while the new ones load; mode 0 ignores the call.
     */
    fun setCode(code: String) {
        this.code = code
        when (mode) {
            1 -> {
                setCityAdapter(ArrayList())
                viewModel.loadCities(code)
            }
            2 -> {
                setRegionAdapter(ArrayList())
                viewModel.loadDistricts(code)
            }
            3 -> {
                setSchoolAdapter(ArrayList())
                viewModel.loadSchools(code)
            }
        }
    }

    private fun setProvinceAdapter(provinces: List<Province>) {
        val adapter = object : CommonAdapter<Province>(activity, R.layout.mi_item_inner_school, provinces) {
            override fun convert(holder: CommonViewHolder, bean: Province, position: Int) {
                holder.setText(R.id.tv_name_item_school, bean.name)
            }
        }
        adapter.setOnItemClickListener(object : MultiTypeAdapter.OnItemClickListener() {
            override fun onItemAction(view: View?, position: Int, extra: Int) {}
            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                return false
            }

            override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) {
                if (callBack != null) {
                    // position indexes the provinces list captured by this adapter, and the mode
                    // is read again from the arguments.
                    callBack!!.onAction(arguments!!.getInt(SchoolFragment.tag), provinces[position])
                }
            }
        })
        val recyclerView = rv_list_school
        recyclerView.adapter = adapter
    }

    private fun setCityAdapter(cities: List<City>) {
        val adapter = object : CommonAdapter<City>(activity, R.layout.mi_item_inner_school, cities) {
            override fun convert(holder: CommonViewHolder, bean: City, position: Int) {
                holder.setText(R.id.tv_name_item_school, bean.name)
            }
        }
        adapter.setOnItemClickListener(object : MultiTypeAdapter.OnItemClickListener() {
            override fun onItemAction(view: View?, position: Int, extra: Int) {}
            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                return false
            }

            override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) {
                if (callBack != null) {
                    callBack!!.onAction(arguments!!.getInt(SchoolFragment.tag), cities[position])
                }
            }
        })
        val recyclerView = rv_list_school
        recyclerView.adapter = adapter
    }

    private fun setRegionAdapter(regions: List<Region>) {
        val adapter = object : CommonAdapter<Region>(activity, R.layout.mi_item_inner_school, regions) {
            override fun convert(holder: CommonViewHolder, bean: Region, position: Int) {
                holder.setText(R.id.tv_name_item_school, bean.name)
            }
        }
        adapter.setOnItemClickListener(object : MultiTypeAdapter.OnItemClickListener() {
            override fun onItemAction(view: View?, position: Int, extra: Int) {}
            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                return false
            }

            override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) {
                if (callBack != null) {
                    callBack!!.onAction(arguments!!.getInt(SchoolFragment.tag), regions[position])
                }
            }
        })
        val recyclerView = rv_list_school
        recyclerView.adapter = adapter
    }

    private fun setSchoolAdapter(schools: List<School>) {
        // The bar is emptied first and set again after the letters are rebuilt below.
        sib_letter_school.setLetters("")
        items.clear()
        letters.clear()
        // "#" is always the first entry, even when the list is empty, because schools without a
        // head letter are grouped under it.
        letters.append("#")
        if (schools.isNotEmpty()) {
            for (s in schools) {
                // This changes the School objects themselves, so a null or empty head letter
                // becomes "#" for the scroll lookup too.
                if (s.headLetter.isNullOrEmpty()) {
                    s.headLetter = "#"
                }
                val matcher = letterPattern.matcher(s.headLetter)
                // The whole string is upper-cased when it holds any lowercase letter: "b" becomes
                // "B" and "Ab" becomes "AB", while "#" is unchanged.
                if (matcher.find()) {
                    s.headLetter = s.headLetter!!.toUpperCase()
                }
                // contains tests for a substring in the CharSequence, so with "#AB" built so far
                // another "B" is skipped; the order follows first appearance, not the alphabet.
                if (!letters.contains(s.headLetter!!)) {
                    letters.append(s.headLetter)
                }
            }
        }
        // Added after normalising, in the same order as schools, so positions found in items match
        // the adapter.
        items.addAll(schools)
        sib_letter_school.setLetters(letters.toString())
        val adapter = object : CommonAdapter<School>(activity, R.layout.mi_item_inner_school, schools) {
            override fun convert(holder: CommonViewHolder, bean: School, position: Int) {
                holder.setText(R.id.tv_name_item_school, bean.name)
            }
        }
        adapter.setOnItemClickListener(object : MultiTypeAdapter.OnItemClickListener() {
            override fun onItemAction(view: View?, position: Int, extra: Int) {}
            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                return false
            }

            override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) {
                if (callBack != null) {
                    // Index into the schools list this adapter was built from, the same list the
                    // letter lookup scans.
                    callBack!!.onAction(arguments!!.getInt(SchoolFragment.tag), schools[position])
                }
            }
        })
        val recyclerView = rv_list_school
        recyclerView.adapter = adapter
    }

    override fun getLayoutId3(): Int {
        return R.layout.mi_fragment_school
    }

    fun shouldLazyLoad(): Boolean {
        return true
    }

    /**
     * Mode 0 needs no code and reloads provinces; the other modes reload with the stored code,
     * which is still empty if setCode was never called.
     */
    override fun onRetry() {
        if (mode == 0) {
            viewModel.loadProvinces()
            return
        }
        setCode(code)
    }
}
