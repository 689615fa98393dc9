/*
 * Lists the videos still downloading and keeps the list current, refreshing it every second, when
 * a download starts and when one completes. loadData reads the download helper's records on the io
 * scheduler and adds image URLs from the local video database. LoadedItemsObserver applies the
 * result on the main thread, and the fetching flag stops a new query from starting while one is
 * pending. The activity-scoped view model's downloadCount drives edit mode: 1 pauses all downloads
 * and shows checkboxes, and 0 clears the selection and calls downloadAll again. A connectivity
 * receiver lives from onCreate to onDestroy and shows a toast for certain changes in connection
 * type.
 */
package com.lormevio.app_mine.video.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.evdanix.video.download.DownloadInfo
import com.evdanix.video.download.api.DownloadTask
import com.evdanix.video.download.api.DownloadApiHelper
import com.evdanix.video.utils.AddVideoChecker
import com.lormevio.app_mine.R
import com.lormevio.app_mine.video.adapter.DownloadingVideoAdapter
import com.lormevio.app_mine.video.bean.VideoBean
import com.lormevio.app_mine.video.util.NetBroadcastReceiver
import com.lormevio.app_mine.video.util.NetUtil
import com.lormevio.app_mine.video.viewmodel.VideoDownloadViewModel
import com.lormevio.lib_core.AppInitializer
import com.lormevio.lib_core.basic.BasicArchFragment
import com.lormevio.lib_core.video.room.VideoDatabase
import com.ui.adapter.BaseRecyclerAdapter.ItemListener
import com.ui.toast.ToastProvider
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class DowningFragment : BasicArchFragment<VideoDownloadViewModel>(), DownloadingVideoAdapter.RefreshListener, NetBroadcastReceiver.NetworkChangeListener, ItemListener {

    /**
     * Stays null until the first load result arrives, which is why every use checks it.
     */
    private var downingAdapter: DownloadingVideoAdapter? = null
    /**
     * Set by loadData and cleared by LoadedItemsObserver or by a failed query, so timer ticks that
     * arrive while a query is pending do nothing.
     */
    private var fetching = false
    /**
     * Last stored connection value; onNetworkChanged compares it with the new connection type
     * before it is overwritten.
     */
    private var networkType = 0
    /**
     * Tracks whether the choose-all button last selected every row; both the button label and its
     * next toggle read it.
     */
    private var allChosen = false

    /**
     * 网络监听
     */
    private var netReceiver:NetBroadcastReceiver?=null

    override fun initViewModel() {
        // Scoped to the activity, so any other holder of this view model in that activity sees the
        // same downloadCount, hasDownloaded and selectAll.
        viewModel = ViewModelProviders.of(activity!!)[VideoDownloadViewModel::class.java]

        viewModel.downloadCount.observe(this, Observer<Int> {
            // Entering edit mode: checkboxes are shown on every row and every download is paused,
            // so rows do not change while the user selects them.
            if (it == 1){
                llBottom.visibility = View.VISIBLE
                if (downingAdapter != null){
                    downingAdapter!!.datas.forEach {
                        it.isShow = true
                    }
                    downingAdapter!!.notifyDataSetChanged()

                    DownloadApiHelper.getInstance(activity).pauseAll()

                    AddVideoChecker.getInstance().init(activity,false)
                }
            }

            // Leaving edit mode clears each row's selection, resets the choose-all label, dims the
            // delete button, and restarts every download through registerDownloadCallback.
            if (it == 0) {
                llBottom.visibility = View.GONE
                if (downingAdapter != null){
                    downingAdapter!!.datas.forEach {
                        it.isShow = false
                        it.isChoose = false
                    }
                    downingAdapter!!.notifyDataSetChanged()
                }

                allChosen = false
                tvChooseAll.text = getString(R.string.mi_choose)

                tvDel.setTextColor(ContextCompat.getColor(activity!!, R.color.color_80FE632E))

                AddVideoChecker.getInstance().init(activity,true)

                registerDownloadCallback()

            }
        })

        // The first load runs here, and the timer then calls loadData again every second.
        loadData()
        startTimer()

        setNetworkType(NetUtil.Helper.getConnectionType(activity!!))

        fetching = false
    }

    override fun initData() {

    }

    override fun getLayoutId3(): Int = R.layout.mi_video_content

    override fun initView(contentView: View) {
        super.initView(contentView)

        rvList = contentView.findViewById(R.id.rv_list)
        tvChooseAll = contentView.findViewById(R.id.tv_choose_all)

        tvDel = contentView.findViewById(R.id.tv_del)

        llBottom = contentView.findViewById(R.id.ll_bottom)
        llEmpty = contentView.findViewById(R.id.ll_empty)
        tvEmpty = contentView.findViewById(R.id.tv_empty_value)
        tvEmpty.text = getString(R.string.mi_no_video)

        // Splits the rows: unchosen ones are kept for display and chosen ones give up their
        // DownloadInfo for removal. For example, with rows A and C chosen and B not, A and C are
        // removed and only B stays. Nothing happens when no row is chosen.
        tvDel.setOnClickListener {
            if (downingAdapter != null) {
                if (downingAdapter!!.getDatas() != null) {
                    if (downingAdapter!!.getDatas().isNotEmpty()) {
                        val dataModels = ArrayList<VideoBean>()
                        val downInfos: ArrayList<DownloadInfo> = ArrayList()
                        downingAdapter!!.getDatas().forEach goto@ {
                            if (!it.isChoose) {
                                dataModels.add(it)
                            }else{
                                downInfos.add(it.mDownloadInfo)
                            }
                        }

                        if(downInfos.size != 0) {
                            if (downInfos.size > 0) {
                                DownloadApiHelper.getInstance(activity!!).removeDownloads(downInfos)

                                ToastProvider.getManager().showText(activity!!, getString(R.string.mi_video_del_finish))
                            }

                            // Every row was deleted, so the empty view is shown and the shared
                            // flags are reset. Setting downloadCount to 0 also runs the observer's
                            // exit branch, which restarts all downloads.
                            if (dataModels.size == 0) {
                                llEmpty.visibility = View.VISIBLE
                                rvList.visibility = View.GONE
                                viewModel.hasDownloaded.value = false
                                viewModel.selectAll.value = false
                                viewModel.downloadCount.value = 0
                                llBottom.visibility = View.GONE
                            } else {
                                downingAdapter!!.setDatas(dataModels)
                                downingAdapter!!.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }
        }

        // All rows receive the same value, the opposite of allChosen, because the flag does not
        // change inside the loop. Example: with allChosen false and three rows, all three become
        // chosen, the label switches to the cancel text, and allChosen becomes true.
        tvChooseAll.setOnClickListener {
            if (downingAdapter != null) {
                if (downingAdapter!!.getDatas() != null) {
                    if (downingAdapter!!.getDatas().isNotEmpty()) {
                        downingAdapter!!.datas.forEach {
                            it.isChoose = !isAllChosen()
                        }
                        downingAdapter!!.notifyDataSetChanged()
                    }
                }
            }

            tvChooseAll.text = if (isAllChosen()) getString(R.string.mi_choose) else getString(R.string.mi_cancel_video_value)

            allChosen = !isAllChosen()

            // The delete button turns full colour as soon as any row is chosen and stays dimmed
            // otherwise.
            downingAdapter!!.datas.forEach {
                if (it.isChoose) {
                    tvDel.setTextColor(ContextCompat.getColor(activity!!, R.color.color_FE632E))
                    return@setOnClickListener
                }

            }
            tvDel.setTextColor(ContextCompat.getColor(activity!!, R.color.color_80FE632E))
        }

        /**
         * 初始底部不显示
         */
        llBottom.visibility = View.GONE
    }

    /**
     * Called by the adapter through RefreshListener so that a finished item disappears from the
     * list.
     */
    override fun onDownloadComplete() {
        loadData()
    }

    override fun onItemClick(view: View, viewHolder: RecyclerView.ViewHolder?, position: Int) {
        if (downingAdapter != null){
            if (downingAdapter!!.datas != null){
                if (downingAdapter!!.datas.isNotEmpty()){
                    // Flips the chosen state of the tapped row, reading the current value from the
                    // row whose index is stored in the view's tag.
                    downingAdapter!!.datas[position].isChoose = !downingAdapter!!.datas[view.tag as Int].isChoose

                    downingAdapter!!.notifyDataSetChanged()

                    // The number of chosen rows decides the delete button colour and whether
                    // choose-all counts as done. Example: with three rows and two chosen, choosing
                    // the third gives count 3, which equals the size, so allChosen becomes true.
                    var count =0

                    downingAdapter!!.datas.forEach {
                        if (it.isChoose){
                            count++
                        }
                    }

                    if (count > 0){
                        tvDel.setTextColor(ContextCompat.getColor(activity!!, R.color.color_FE632E))
                    }else{
                        tvDel.setTextColor(ContextCompat.getColor(activity!!, R.color.color_80FE632E))

                    }

                    if (count == downingAdapter!!.datas.size){
                        allChosen = true
                        tvChooseAll.text = getString(R.string.mi_cancel_video_value)
                    }else{
                        allChosen = false
                        tvChooseAll.text = getString(R.string.mi_choose)
                    }

                }
            }
        }
    }

    override fun onItemChildClick(view: View?, position: Int, viewId: Int) {

    }

    override fun onItemLongClick(view: View?, viewHolder: RecyclerView.ViewHolder?, position: Int): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Disposes only the most recent load subscription, because each loadData call replaces
        // this field.
        if (!disposable.isDisposed)
            disposable.dispose()

        cancelTimer()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
         super.onCreate(savedInstanceState)
        /**
         * 注册网络监听
         * */
            registerNetReceiver()



    }

    override fun onDestroy() {
        super.onDestroy()

        /**注销广播*/
        if (activity!=null && netReceiver!=null){
            // Unregisters the receiver added in onCreate; it is skipped when the fragment is no
            // longer attached to an activity.
            activity!!.unregisterReceiver(netReceiver)
        }
    }

    /**
     * These view references are assigned in initView and then read by the observers, the click
     * handlers and LoadedItemsObserver.
     */
    lateinit var rvList: RecyclerView
    lateinit var tvChooseAll: TextView
    lateinit var tvDel: TextView
    lateinit var llBottom: View
    lateinit var llEmpty: View
    lateinit var tvEmpty: TextView

    //生命周期绑定
    lateinit var disposable: Disposable
    /**
     * Handle for the one-second refresh loop that startTimer creates and cancelTimer disposes.
     */
    lateinit var timer:Disposable

    fun setDowningAdapter(downingAdapter: DownloadingVideoAdapter?) {
        this.downingAdapter = downingAdapter
    }

    fun getDowningAdapter() = downingAdapter


    fun setFetching(fetching: Boolean) {
        this.fetching = fetching
    }

    fun setAllChosen(allChosen: Boolean) {
        this.allChosen = allChosen
    }

    fun isAllChosen() = allChosen

    fun loadData() {

        // A call that arrives while a query is pending returns at once, so at most one query is
        // kept in flight.
        if (!fetching) {
            fetching = true

            // The query runs on the io scheduler, and its single emission is delivered on the main
            // thread to LoadedItemsObserver.
            disposable = Observable.create(ObservableOnSubscribe<List<VideoBean>> {
                try{
                    val items = ArrayList<VideoBean>()

                    val datas = DownloadApiHelper.getInstance(activity).allDownloads
                    val videoDao = VideoDatabase.getInstance(AppInitializer.getInstance().application).videoDao()
                    if (datas != null && datas.isNotEmpty()){
                        datas.forEach {
                            val dicCodeName = it.diccodeName

                            // Image lookup by course id. A missing entity, or a null or empty
                            // imageUrl, becomes an empty string.
                            val entity = videoDao.findByKnowledgeId(it.courseId.toString())

                            var picUrl = if (entity == null) "" else entity.imageUrl

                            picUrl = if (picUrl.isNullOrEmpty()) "" else picUrl


                            val id = it.videoId
                            // The file length and the progress are both turned into display
                            // strings here.
                            val size = NetUtil.Helper.formatBytes(it.fileLength)
                            val percent = NetUtil.Helper.formatBytesPrecise(it.progress)
                            val state = it.state.value()

                            // New rows get false for both boolean arguments; LoadedItemsObserver
                            // then restores isShow and isChoose from any earlier row with the same
                            // videoId.
                            items.add(VideoBean(id, size, percent, state, if (dicCodeName.isNullOrEmpty()) "" else dicCodeName,false,it,picUrl,false))

                        }
                    }

                    it.onNext(items)
                } catch (e: Exception) {
                    // On failure nothing is emitted, so the flag is cleared here to let the next
                    // timer tick try again.
                    e.printStackTrace()
                    setFetching(false)
                }

            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(LoadedItemsObserver(this))

        }

    }

    /**
     * Holds the fragment strongly until it has consumed the single emission from loadData.
     */
    class LoadedItemsObserver(var fragment: DowningFragment) : Consumer<List<VideoBean>> {

        override fun accept(list: List<VideoBean>) {
            if (fragment.downingAdapter == null) {
                // Created lazily on the first result, with the fragment registered as its refresh
                // listener so that onDownloadComplete reaches loadData.
                fragment.downingAdapter = DownloadingVideoAdapter(fragment.activity!!, ArrayList())
                fragment.downingAdapter!!.mIrefreshList = fragment
                fragment.rvList.adapter = fragment.downingAdapter

            }

            /**
             * 刷新数据时，保持数据原始的状态
             */
            if (fragment.downingAdapter!!.getDatas() != null) {
                // Copies view state across refreshes by matching videoId. For example, if the old
                // row with id 7 was chosen and the new list still holds id 7, that row stays
                // chosen. Rows whose id has disappeared take nothing.
                fragment.downingAdapter!!.getDatas().forEach oldTag@ { oldBean ->
                    list.forEach {
                        if (oldBean.videoId == it.videoId) {
                            it.isShow = oldBean.isShow
                            it.isChoose = oldBean.isChoose
                        }
                    }
                }
            }

            fragment.downingAdapter!!.setDatas(list.toMutableList())

            // RecyclerView throws IllegalStateException if it is notified while computing a
            // layout. In that case the new data is stored, but it is not redrawn until a later
            // notify.
            if (!fragment.rvList.isComputingLayout){
                fragment.downingAdapter!!.notifyDataSetChanged()
            }


            // Recounts the chosen rows after the merge, so the delete button colour matches the
            // restored selection.
            if (fragment.downingAdapter != null) {
                var count = 0
                fragment.downingAdapter!!.datas.forEach { it ->
                    if (it.isChoose) {
                        count++
                    }

                }

                if (count > 0) {
                    fragment.tvDel.setTextColor(ContextCompat.getColor(fragment.activity!!, R.color.color_FE632E))
                } else {
                    fragment.tvDel.setTextColor(ContextCompat.getColor(fragment.activity!!, R.color.color_80FE632E))

                }

            }

            // Clearing the flag here lets the next tick or callback start another query.
            fragment.setFetching(false)
        }

    }

    fun cancelTimer(){
        if (!timer.isDisposed) {
            timer.dispose()
        }
    }

    fun startTimer(){
        // interval emits on RxJava's computation scheduler by default; observeOn moves each tick
        // to the main thread before loadData runs.
        timer = Observable.interval(1000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())

                .subscribe { aLong ->
                    try{
                        loadData()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
    }

    /**
     * 注册网络监听器
     * */
    fun registerNetReceiver() {

            val intentFilter = IntentFilter()
            // Listens for connectivity broadcasts, which NetBroadcastReceiver passes on to
            // onNetworkChanged.
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            netReceiver = NetBroadcastReceiver()
            netReceiver!!.setListener(this)
            activity!!.registerReceiver(netReceiver, intentFilter)

    }

    /**
     * 开始缓存
     */
    fun registerDownloadCallback(){
        if(downingAdapter != null && downingAdapter?.getDatas() != null && downingAdapter!!.getDatas().size >= 0){
            // Restarts every download. onStart reloads the list so that new states appear at once,
            // and the URL message is ignored.
            DownloadApiHelper.getInstance(activity).downloadAll(object :DownloadTask.UrlListener{

                override fun onUrl(message: String) {
                }

                override fun onStart() {
                    loadData()
                }

            })
        }
    }

    /**监听移动网络 */
    override fun onNetworkChanged() {
        val currentType = NetUtil.Helper.getConnectionType(activity!!)
        // The toast is shown only when the stored value is not 2, 3 or 4 and the new type is
        // neither 0 nor 1. Example: with 1 stored, a change to type 2 shows it once. Later changes
        // stay silent while the stored generation remains 2, 3 or 4.
        if (networkType != 2 && networkType != 3 && networkType != 4) {
            if (currentType != 0 && currentType != 1) {
                ToastProvider.getManager().showText(activity, getString(R.string.mi_2G_3G_4G))
            }
        }
        setNetworkType(currentType)
    }

    fun setNetworkType(currentType: Int) {
        // Type 1 is stored as is, and type 0 keeps the previous value. Any other type stores the
        // value from getNetworkGeneration.
        if (currentType == 1) {
            networkType = 1
        } else if (currentType != 0) {
            networkType = NetUtil.Helper.getNetworkGeneration(activity!!)
        }
    }

}
