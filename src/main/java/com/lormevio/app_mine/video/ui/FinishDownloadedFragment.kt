/*
 * Shows the list of finished video downloads. A background load reads the cached videos and joins
 * each one with its Room record to get the image URL and play progress, then shows either the list
 * or an empty view. The activity-scoped VideoDownloadViewModel's selectCount switches edit mode: 1
 * sets isShow on every item and shows the bottom bar with choose-all and delete, and 0 clears
 * every choice and hides the bar. Outside edit mode, tapping an item starts playback through an
 * implicit intent. Progress events from EventBus update both the in-memory items and the database
 * row.
 */
package com.lormevio.app_mine.video.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.evdanix.video.download.api.DownloadApiHelper
import com.evdanix.video.download.api.bean.VideoHasCachBean
import com.lormevio.app_mine.R
import com.lormevio.app_mine.video.adapter.FinishedVideoAdapter
import com.lormevio.app_mine.video.bean.VideoDownLoadBean
import com.lormevio.app_mine.video.util.NetUtil
import com.lormevio.app_mine.video.viewmodel.VideoDownloadViewModel
import com.lormevio.lib_core.AppInitializer
import com.lormevio.lib_core.basic.BasicArchFragment
import com.lormevio.lib_core.entity.LectureProgress
import com.lormevio.lib_core.video.room.VideoDatabase
import com.lormevio.lib_core.video.room.VideoDownBean
import com.lidroid.xutils.http.HttpHandler
import com.ui.adapter.BaseRecyclerAdapter
import com.ui.toast.ToastProvider

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The fragment is the adapter's item click listener, so both taps and long presses on items come
 * back to the overrides below.
 */
class FinishDownloadedFragment : BasicArchFragment<VideoDownloadViewModel>(), BaseRecyclerAdapter.OnItemClickListener {
    /**
     * This is assigned on the io thread inside the load in initViewModel and is not read anywhere
     * else here.
     */
    var videoList: List<VideoHasCachBean>? = null
    lateinit var recyclerView: RecyclerView
    lateinit var tvChooseAll: TextView
    lateinit var llEmpty: View
    lateinit var tvEmpty: TextView
    lateinit var tvDel: TextView
    lateinit var llBottom: View
    /**
     * This stays null until a load returns at least one item, which is why every handler checks it
     * before touching datas.
     */
    var adapter: FinishedVideoAdapter? = null
    /**
     * This holds the subscription of the initial load and is disposed in onDestroyView.
     */
    private var disposable: Disposable? = null

    override fun getLayoutId3(): Int {
        return R.layout.mi_video_content
    }

    override fun initView(contentView: View) {
        super.initView(contentView)
        recyclerView = contentView.findViewById(R.id.rv_list)
        tvChooseAll = contentView.findViewById(R.id.tv_choose_all)
        tvDel = contentView.findViewById(R.id.tv_del)
        llBottom = contentView.findViewById(R.id.ll_bottom)
        llEmpty = contentView.findViewById(R.id.ll_empty)
        tvEmpty = contentView.findViewById(R.id.tv_empty_value)
        tvEmpty.setText(getString(R.string.mi_no_video))

        // The items are split into chosen ones, which are deleted, and unchosen ones, which are
        // kept. For example, with 3 items and 1 chosen, deleteCache gets 1 bean and the adapter is
        // left with the other 2.
        tvDel.setOnClickListener(View.OnClickListener {
            if (adapter != null && adapter!!.datas != null && adapter!!.datas.isNotEmpty()) {
                val lectureIds = java.util.ArrayList<VideoDownLoadBean>()
                val downloadHasCachBean = java.util.ArrayList<VideoHasCachBean>()
                for (result in adapter!!.datas!!) {
                    if (result.isChoose) {
                        // The isSelected flag is set on each cached bean before it goes into the
                        // list handed to deleteCache.
                        result.mDownloadInfo.isSelected = true
                        downloadHasCachBean.add(result.mDownloadInfo)
                    } else {
                        lectureIds.add(result)
                    }
                }
                // If nothing is chosen the click does nothing: no deletion, no toast, and the list
                // is unchanged.
                if (downloadHasCachBean.size == 0) {
                    return@OnClickListener
                }
                var msg = ""
                if (downloadHasCachBean.size > 0) {
                    DownloadApiHelper.getInstance(activity).deleteCache(downloadHasCachBean)
                    msg = getString(R.string.mi_video_del_finish)
                    ToastProvider.getManager().showText(activity!!, msg)
                }
                // When every item was deleted, the fragment switches to the empty view and resets
                // the shared flags. Setting selectCount to 0 also fires the observer below, which
                // leaves edit mode.
                if (lectureIds.size == 0) {
                    llEmpty.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                    viewModel.selectAll.value = false
                    viewModel.hasDownloaded.value = false
                    viewModel.selectCount.value = 0
                    llBottom.visibility = View.GONE
                } else {
                    adapter!!.setDatas(lectureIds)
                    adapter!!.notifyDataSetChanged()
                }
            }
        })
        // Every item is set to the opposite of the current chooseAll, and then chooseAll flips.
        // Starting from false, all items become chosen, the label shows the cancel text and
        // chooseAll becomes true. A second tap reverses all of it.
        tvChooseAll.setOnClickListener(View.OnClickListener {
            if (adapter == null || adapter!!.datas == null || adapter!!.datas.isEmpty()) return@OnClickListener
            for (result in adapter!!.datas!!) {
                result.isChoose = !chooseAll
            }
            adapter!!.notifyDataSetChanged()
            tvChooseAll.text = if (chooseAll) getString(R.string.mi_choose) else getString(R.string.mi_cancel_video_value)
            chooseAll = !chooseAll

            // The delete label uses the full colour when at least one item is chosen, and the
            // faded variant otherwise.
            var isAllHasChooseVideo = false
            for (result in adapter!!.datas!!) {
                if (result.isChoose) {
                    isAllHasChooseVideo = true
                    break
                }
            }
            tvDel.setTextColor(if (isAllHasChooseVideo) ContextCompat.getColor(activity!!, R.color.color_FE632E) else ContextCompat.getColor(activity!!, R.color.color_80FE632E))
        })
        // The bottom bar starts hidden and only appears when selectCount becomes 1.
        llBottom.visibility = View.GONE
    }

    // 选中全部
    var chooseAll = false
    // 下载的列表
    val downloadBeans = mutableListOf<VideoDownLoadBean>()

    override fun initViewModel() {
        // The ViewModel is scoped to the activity, so selectAll, hasDownloaded and selectCount are
        // shared with anything else in that activity that gets the same ViewModel.
        viewModel = ViewModelProviders.of(activity!!).get(VideoDownloadViewModel::class.java)
        // The cache query and the Room lookups run on the io thread, and the resulting list is
        // delivered on the main thread.
        disposable = Observable.create(ObservableOnSubscribe<List<VideoDownLoadBean>> { emitter ->
            val loaded = mutableListOf<VideoDownLoadBean>()
            videoList = DownloadApiHelper.getInstance(activity).cachedVideos

            val videoDao = VideoDatabase.getInstance(AppInitializer.getInstance().application).videoDao()
            if (videoList != null && videoList!!.isNotEmpty()) {
                for (result in videoList!!) {
                    // Entries that have no downLoadVideo are skipped and never shown.
                    if (result.downLoadVideo == null) continue
                    val filePath = result.downLoadVideo.courseId
                    // The Room record is looked up by courseId as a string. If no record is found,
                    // the image URL is empty and mVideoDownBean is null, and a tap on that item
                    // then starts nothing.
                    val downBean = videoDao.findByVideoId(filePath.toString())
                    val imageUrl: String = downBean?.imageUrl ?: ""
                    if (result.downLoadVideo != null) {
                        // Both size fields get the same formatted file length, the state is
                        // SUCCESS, and the chosen flag starts at false.
                        loaded.add(
                            VideoDownLoadBean(
                                result.downLoadVideo.courseId.toString(),
                                NetUtil.formatBytes(result.downLoadVideo.fileLength),
                                NetUtil.formatBytes(result.downLoadVideo.fileLength),
                                HttpHandler.State.SUCCESS.value(),
                                result.downLoadVideo.diccodeName ?: "",
                                false,
                                result,
                                imageUrl, isShow = false, mVideoDownBean = downBean
                            )
                        )
                    }
                }
            }
            // A single list is emitted, and it may be empty.
            emitter.onNext(loaded)
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<List<VideoDownLoadBean>> { beans ->
                downloadBeans.clear()
                // downloadBeans is the list the adapter is built on, so its contents are replaced
                // rather than the list being swapped for a new one.
                downloadBeans.addAll(beans)
                // A non-empty result creates the adapter and shows the list with selectAll set to
                // true. An empty result sets selectAll and hasDownloaded to false and shows the
                // empty view.
                if (beans != null && beans.isNotEmpty()) {
                    adapter = FinishedVideoAdapter(activity!!, downloadBeans)
                    recyclerView.adapter = adapter
                    adapter?.setOnItemClickListener(this)
                    llEmpty.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                    viewModel.selectAll.setValue(true)
                } else {
                    viewModel.selectAll.setValue(false)
                    viewModel.hasDownloaded.setValue(false)

                    llEmpty.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE

                }
            })
        // The observer is tied to this fragment's lifecycle. Values other than 0 and 1 are
        // ignored.
        viewModel.selectCount.observe(this, Observer<Int> { integer ->
            if (integer != null && integer == 1) {
                llBottom.visibility = View.VISIBLE
                if (adapter != null) {
                    for (bean in adapter!!.datas) {
                        bean.isShow = true
                    }
                    adapter!!.notifyDataSetChanged()
                }
            }
            // Leaving edit mode hides every item's isShow, clears every choice, resets chooseAll
            // and the label, and fades the delete colour.
            if (integer != null && integer == 0) {
                llBottom.visibility = View.GONE
                if (adapter != null) {
                    for (bean in adapter!!.datas) {
                        bean.isShow = false
                        bean.isChoose = false
                    }
                    adapter!!.notifyDataSetChanged()
                }
                chooseAll = false
                tvChooseAll.text = getString(R.string.mi_choose)
                tvDel.setTextColor(ContextCompat.getColor(activity!!, R.color.color_80FE632E))
            }
        })
    }

    override fun initData() {
    }

    /**
     * Disposing here stops the load callback from touching views that no longer exist.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposable?.let {
            if (!it.isDisposed) it.dispose()
        }
    }

    override fun onItemClick(view: View, viewHolder: RecyclerView.ViewHolder, position: Int) {
        // When selectCount is anything but 1, including null, a tap plays the video. When it is 1,
        // a tap toggles the item's choice.
        if (viewModel.selectCount.value == null || viewModel.selectCount.value != 1) {
            if (adapter!!.datas != null && adapter!!.datas.isNotEmpty()) {
                try {
                    val downloadBean = adapter!!.datas[position].mVideoDownBean
                    if (downloadBean != null) {
                        // The player is reached through a custom-scheme URI built from the package
                        // name, with the lecture, course, progress, file path and curriculum ids
                        // passed as extras. Any exception thrown while building or starting the
                        // intent is printed and swallowed.
                        val mStartIntent = Intent(Intent.ACTION_VIEW, Uri.parse("landvideo://" + activity!!.packageName + ".duiavideo"))
                        mStartIntent.putExtra("lectureId", downloadBean.knowledgeId)
                        mStartIntent.putExtra("courseId", downloadBean.videoId.toInt())
                        // isCacheVideo
                        mStartIntent.putExtra("isCacheVideo", true)
                        // isK12
                        mStartIntent.putExtra("isK12", true)
                        // 进度 progress
                        mStartIntent.putExtra("progress", downloadBean.progress)
                        // 播放时间 watchProgress
                        mStartIntent.putExtra("watchProgress", downloadBean.playTime)
                        val videoPath = adapter!!.datas[position].mDownloadInfo.downLoadVideo.filePath
                        mStartIntent.putExtra("videoPath", videoPath)
                        mStartIntent.putExtra("VersionId", downloadBean.curClass)
                        mStartIntent.putExtra("GradeId", downloadBean.curGrade)
                        mStartIntent.putExtra("ChapterId", downloadBean.curChapter)
                        mStartIntent.putExtra("LessonId", downloadBean.curLessonId)
                        mStartIntent.putExtra("courseName", downloadBean.knowedgeName)
                        mStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        activity!!.startActivity(mStartIntent)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            if (adapter!!.datas == null || adapter!!.datas.isEmpty()) return
            //choose
            adapter!!.datas[position].isChoose = !adapter!!.datas[view.tag as Int].isChoose
            if (!adapter!!.datas[position].isChoose) {
                tvChooseAll.text = getString(R.string.mi_choose)
            }
            adapter!!.notifyDataSetChanged()
            // The chosen items are counted to set both buttons. With 2 of 3 chosen, delete uses
            // the full colour and chooseAll becomes false. With 3 of 3, chooseAll becomes true and
            // the label switches to the cancel text.
            var count = 0
            for (result in adapter!!.datas) {
                if (result.isChoose) {
                    count++
                }
            }

            if (count > 0) {
                tvDel.setTextColor(ContextCompat.getColor(activity!!, R.color.color_FE632E))
            } else {
                tvDel.setTextColor(ContextCompat.getColor(activity!!, R.color.color_80FE632E))

            }
            if (count == adapter!!.datas.size) {
                chooseAll = true
                tvChooseAll.text = getString(R.string.mi_cancel_video_value)
            } else {
                chooseAll = false
                tvChooseAll.text = getString(R.string.mi_choose)
            }
        }
    }

    /**
     * EventBus delivers this on the main thread, so the adapter items can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(event: LectureProgress) {
        //接受 播放进度
        //改变数据库
        //保存到数据库
        val newProgress = event.progress
        val lectureId = event.lectureId
        val watchProgress = event.watchProgress
        val isFinish = event.isFinish
        if (adapter != null && adapter!!.datas != null) {
            // Items match when their knowledgeId equals lectureId as a string. An isFinish of 1
            // resets both playTime and progress to 0, so playback starts over next time.
            for (re in adapter!!.datas) {
                //如果有对应的数据id
                if (re.mVideoDownBean != null && re.mVideoDownBean?.knowledgeId == lectureId.toString()) {
                    //设置进度
                    re.mVideoDownBean!!.playTime = watchProgress
                    re.mVideoDownBean!!.progress = newProgress
                    if (isFinish == 1) {
                        //重置进度
                        re.mVideoDownBean!!.playTime = 0
                        re.mVideoDownBean!!.progress = 0
                    }
                }
            }
        }
        // The same values are written to the Room row on the io thread. Any exception, such as one
        // from the lookup, is printed. The adapter is not notified, so the list does not redraw.
        Observable.create(ObservableOnSubscribe<VideoDownBean> { emitter ->
            try {
                val videoDao = VideoDatabase.getInstance(AppInitializer.getInstance().application).videoDao()
                val downBean = videoDao.findByKnowledgeId(lectureId.toString())
                downBean.playTime = watchProgress
                downBean.progress = newProgress
                if (isFinish == 1) {
                    //重置进度
                    downBean.playTime = 0
                    downBean.progress = 0
                }
                videoDao.insert(downBean)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
    }

    override fun onItemChildClick(view: View?, position: Int, childPosition: Int) {

    }

    override fun onItemLongClick(view: View?, viewHolder: RecyclerView.ViewHolder?, position: Int): Boolean {
        // Returning true consumes long presses without any action.
        return true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registration spans onCreate to onDestroy, so events can still arrive after
        // onDestroyView. The adapter null check above only protects against this while no list has
        // loaded.
        EventBus.getDefault().register(this)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
