/*
 * Hosts a two-tab screen that swaps a DowningFragment or a FinishDownloadedFragment into the
 * ll_content container and shows a storage tip line under the tabs. The toolbar's right text
 * toggles edit mode by writing 1 or 0 into the view model's downloadCount or selectCount, chosen
 * by currentTab. Observers on the view model's selectAll, hasDownloaded and title data then
 * restyle the toolbar and refresh the tip. The title is written by onCreate, by updateCacheSize at
 * the end of initView, and every second by the timer from startTimer, so the most recent write is
 * what shows. The timer is disposed in onDestroy.
 */
package com.lormevio.app_mine.video.ui

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Build
import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.evdanix.video.download.api.DownloadApiHelper
import com.evdanix.video.utils.AddVideoChecker
import com.evdanix.video.utils.NetStorageUtils
import com.lormevio.app_mine.R
import com.lormevio.app_mine.video.util.NetUtil
import com.lormevio.app_mine.video.viewmodel.VideoDownloadViewModel
import com.lormevio.lib_core.basic.BasicArchActivity
import com.lormevio.lib_core.utils.StatusBarUtil
import com.ui.define.CustomToolbar
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.math.BigDecimal
import java.text.DecimalFormat
import java.util.concurrent.TimeUnit

class VideoDownloadActivity : BasicArchActivity<VideoDownloadViewModel>() {

    companion object {
        // tab shown when the view is created: 0 = downloading, 1 = finished
        private var pendingTab = 0

        /**
         * Writes companion state, so the value outlives this instance and is read by the next
         * initView to pick the starting tab.
         */
        fun setTab(tab: Int) {
            pendingTab = tab
        }
    }

    private var tvHasFinish: TextView? = null
    private var tvDowning: TextView? = null
    var mViewFinishLine: View? = null
    var mViewDowning: View? = null
    lateinit var mTvInfo: TextView
    private var rlHasFinish: RelativeLayout? = null
    private var rlDowning: RelativeLayout? = null
    private var llContent: LinearLayout? = null
    lateinit var mLlDownloadSizeLayout: View
    var toolbar: CustomToolbar? = null

    private var downingFragment: DowningFragment? = null
    private var finishDownloadedFragment: FinishDownloadedFragment? = null

    private var transaction: FragmentTransaction? = null
    /**
     * Not tied to the view model's selectAll. It is true while the toolbar offers cancel, flips on
     * each right-text click and is reset to false by the selectAll observer.
     */
    var selectAll = false
    var currentTab = 0 //当前tab
    /**
     * While true, showDowningTab and showFinishedTab return at once, so the tabs cannot switch
     * during editing.
     */
    var editMode = false //编辑模式

    /**
     * Assigned only in startTimer. Because onDestroy reads it, startTimer must have run before the
     * activity is destroyed.
     */
    lateinit var mTimer: Disposable

    override fun initData() {

    }

    override fun initView(contentView: View) {
        super.initView(contentView)
        finishDownloadedFragment = FinishDownloadedFragment()
        downingFragment = DowningFragment()
        tvHasFinish = contentView.findViewById(R.id.tv_has_finish)
        tvDowning = contentView.findViewById(R.id.tv_downing)
        mTvInfo = contentView.findViewById(R.id.tv_info)
        llContent = contentView.findViewById(R.id.ll_content)
        mLlDownloadSizeLayout = contentView.findViewById(R.id.ll_down_size)
        rlHasFinish = contentView.findViewById(R.id.rl_has_finish)
        rlDowning = contentView.findViewById(R.id.rl_downing)
        mViewFinishLine = contentView.findViewById(R.id.v_has_finish)
        mViewDowning = contentView.findViewById(R.id.v_downing)
        toolbar = contentView.findViewById(R.id.ct_toolbar_setting)

        toolbar?.setLeftImageListener { finish() }

        toolbar?.setRightText(resources.getString(R.string.mi_edit))
        toolbar?.setRightTextColor(R.color.color_111111)

        // Tab 1 example: the first click sets selectCount to 1 and editMode to true. A second
        // click sets selectCount to 0 and editMode to false. Flipping selectAll after the branch
        // decides which branch the next click takes.
        toolbar?.setRightTextListener(View.OnClickListener {
            if (!selectAll) {
                toolbar?.setRightText(resources.getString(R.string.cancel))
                if (currentTab == 0) {
                    viewModel.downloadCount.setValue(1)
                } else {
                    viewModel.selectCount.setValue(1)
                }
                editMode = true
            } else {
                toolbar?.setRightText(resources.getString(R.string.mi_edit))
                toolbar?.setRightTextColor(R.color.color_111111)
                if (currentTab == 0) {
                    viewModel.downloadCount.setValue(0)
                } else {
                    viewModel.selectCount.setValue(0)
                }
                editMode = false
            }
            selectAll = !selectAll
        })

        rlDowning?.setOnClickListener {
            showDowningTab()
            // setTab runs even if edit mode blocked the switch. pendingTab can then name the
            // clicked tab while currentTab keeps the old one.
            setTab(0)
        }

        rlHasFinish?.setOnClickListener {
            showFinishedTab()
            setTab(1)
        }
        // Only 0 and 1 are handled. Any other pendingTab puts no fragment in ll_content.
        when (pendingTab) {
            0 -> showDowningTab()
            1 -> showFinishedTab()
        }
        // Starts hidden. updateDownloadTip shows it again once the title is non-empty.
        mLlDownloadSizeLayout.visibility = View.GONE
        updateCacheSize()
    }

    @SuppressLint("CommitTransaction")
    fun showDowningTab() {
        if (!editMode) {
            // Both fragment instances are created once in initView and reused across switches. The
            // !! calls require initView to have run first.
            transaction = supportFragmentManager.beginTransaction()
            transaction!!.replace(R.id.ll_content, downingFragment!!)
            transaction!!.commit()
            mViewFinishLine!!.visibility = View.GONE
            mViewDowning!!.visibility = View.VISIBLE
            tvHasFinish!!.setTextColor(ContextCompat.getColor(this@VideoDownloadActivity, R.color.color_111111))
            tvDowning!!.setTextColor(ContextCompat.getColor(this@VideoDownloadActivity, R.color.main_theme_color))
            currentTab = 0
        }
    }

    @SuppressLint("CommitTransaction")
    fun showFinishedTab() {
        if (!editMode) {
            transaction = supportFragmentManager.beginTransaction()
            transaction!!.replace(R.id.ll_content, finishDownloadedFragment!!)
            transaction!!.commit()
            mViewFinishLine!!.visibility = View.VISIBLE
            mViewDowning!!.visibility = View.GONE
            tvHasFinish!!.setTextColor(ContextCompat.getColor(this@VideoDownloadActivity, R.color.main_theme_color))
            tvDowning!!.setTextColor(ContextCompat.getColor(this@VideoDownloadActivity, R.color.color_111111))
            currentTab = 1
        }
    }

    override fun getLayoutId2(savedInstanceState: Bundle?) = R.layout.mi_activity_video_info

    /**
     * viewModel must already be assigned when super.onCreate returns, because the title is set
     * right after it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AddVideoChecker.getInstance().init(this, true)
        val decimalFormat1 = DecimalFormat("0.0")
        val size = DownloadApiHelper.getInstance(this).sdcardSize
        if (size.videoSize > 0) {
            // sdcardSize is read again here, so the value shown may come from a different read
            // than the one checked above.
            viewModel.title.value = decimalFormat1.format(BigDecimal(DownloadApiHelper.getInstance(this@VideoDownloadActivity).sdcardSize.videoSize)) + " M"
        } else {
            viewModel.title.value = ""
        }
    }

    override fun initViewModel() {
        // The status bar colour is only set on API 21 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setStatusBarColor(this@VideoDownloadActivity, ContextCompat.getColor(this@VideoDownloadActivity, R.color.color_F9F9F9))
        }
        viewModel = ViewModelProviders.of(this).get(VideoDownloadViewModel::class.java)
        // A false value disables and greys the right text and also clears editMode and selectAll.
        // The next enabled click then starts in the enter-edit branch. The label text itself is
        // left as it is.
        viewModel.selectAll.observe(this, Observer {
            if (it!!) {
                toolbar?.setRightTextColor(R.color.color_111111)
                toolbar?.setRightTextEnable(true)
            } else {
                toolbar?.setRightTextColor(R.color.color_999999)
                toolbar?.setRightTextEnable(false)
                editMode = false
                selectAll = false
            }
        })
        // Changes only the label between cancel and edit. editMode and selectAll are left
        // untouched.
        viewModel.hasDownloaded.observe(this, Observer {
            if (it!!) {
                toolbar?.setRightText(resources.getString(R.string.cancel))
            } else {
                toolbar?.setRightText(resources.getString(R.string.mi_edit))
            }
        })
        // Every title write, including the empty string, reaches updateDownloadTip and so decides
        // whether the size layout is visible.
        viewModel.title.observe(this, Observer {
            updateDownloadTip(it!!)
        })
        // startTimer runs here, after checkDownloadState, and is what initializes mTimer.
        viewModel.checkDownloadState()
        startTimer()
    }

    fun startTimer() {
        // Every second this overwrites the title from sdcardSize.videoSize, replacing the total
        // set by updateCacheSize after the first tick. For example, 1536 shows as "1536.0 M".
        mTimer = Observable.interval(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val decimalFormat = DecimalFormat("0.0")
                    val size = DownloadApiHelper.getInstance(this@VideoDownloadActivity).sdcardSize
                    if (size.videoSize > 0) {
                        viewModel.title.value = decimalFormat.format(BigDecimal(DownloadApiHelper.getInstance(this@VideoDownloadActivity).sdcardSize.videoSize)) + " M"
                    } else {
                        viewModel.title.value = ""
                    }

                }
    }

    fun updateCacheSize() {
        try {
            // The total is the progress of unfinished downloads plus the file length of cached
            // videos. For example, 300 + 700 gives 1000 for formatBytes. Any exception leaves the
            // title unchanged.
            val infos = DownloadApiHelper.getInstance(this@VideoDownloadActivity).allDownloads
            val videoHasCachBeens = DownloadApiHelper.getInstance(this@VideoDownloadActivity).cachedVideos
            var tempSize: Long = 0

            // A null list is skipped. Null or empty lists leave tempSize at 0, which produces an
            // empty title and hides the size layout.
            infos?.let {
                it.forEach {
                    tempSize += it.progress
                }
            }
            videoHasCachBeens?.let {
                it.forEach {
                    tempSize += it.getDownLoadVideo().fileLength
                }
            }
            if (tempSize > 0) {
                viewModel.title.value = NetUtil.formatBytes(tempSize)
            } else {
                viewModel.title.value = ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * The tip text is rebuilt even when userSize is empty. It fills the format string with
     * userSize and the available size from NetStorageUtils.
     */
    fun updateDownloadTip(userSize: String) {
        if (userSize.isEmpty()) {
            mLlDownloadSizeLayout.visibility = View.GONE
        } else {
            mLlDownloadSizeLayout.visibility = View.VISIBLE
        }
        mTvInfo.text = resources.getString(R.string.mi_down_load_tip, userSize, NetStorageUtils.getAvailableSize(this))
    }

    override fun onDestroy() {
        super.onDestroy()
        // The isDisposed check skips a second dispose if the subscription has already ended.
        if (!mTimer.isDisposed)
            mTimer.dispose()
    }
}
