/*
 * Binds in-progress video downloads to list rows and makes each row's status button a start
 * trigger. convert lays out the selection mark, thumbnail, title and state, and stores the bean on
 * the status button so onStatusClick can recover it. That click checks connectivity and the
 * mobile-network preference before startDownload passes the bean's DownloadInfo to
 * DownloadApiHelper. Thumbnails come first from the NetUtil bitmap cache, then from Glide through
 * a per-view target that also refills that cache. Download start and completion are both reported
 * through mIrefreshList.
 */
package com.lormevio.app_mine.video.adapter

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.evdanix.video.download.DownloadInfo
import com.evdanix.video.download.api.DownloadApiHelper
import com.evdanix.video.download.api.DownloadTask
import com.evdanix.video.utils.AddVideoChecker
import com.lormevio.app_mine.R
import com.lormevio.app_mine.video.bean.VideoBean
import com.lormevio.app_mine.video.util.NetUtil
import com.lidroid.xutils.http.HttpHandler
import com.ui.adapter.CommonAdapter
import com.ui.adapter.ViewHolder
import com.ui.toast.ToastProvider

class DownloadingVideoAdapter(context: Context,mVideoList: MutableList<VideoBean>) : CommonAdapter<VideoBean>(context, R.layout.mi_video_down_ing_item, mVideoList) {
    private var context : Context = context
    /**
     * Belongs to this adapter instance. It maps each bean to the holder it was last bound into.
     */
    private val holders: HashMap<VideoBean, ViewHolder> = HashMap()

    /**
     * Lateinit: reading it before assignment throws. That read happens as soon as updateStatus
     * meets a SUCCESS state or a started download reports onStart.
     */
    lateinit var mIrefreshList: RefreshListener

    interface RefreshListener{
        fun onDownloadComplete()
    }

    override fun convert(holder: ViewHolder, bean: VideoBean, position: Int) {
        holders.set(datas[position],holder)
        holder.itemView.tag = position
        val ivChoose = holder.getView<View>(R.id.iv_choose)
        // isShow puts the row into selection mode, where the choose mark appears and status clicks
        // are ignored.
        if (bean.isShow) {
            ivChoose.visibility = View.VISIBLE
            if (bean.isChoose) {
                holder.setImageResource(R.id.iv_choose, R.mipmap.mi_iv_video_choose_select)
            } else {
                holder.setImageResource(R.id.iv_choose, R.mipmap.mi_iv_video_choose_no_select)
            }
        } else {
            ivChoose.visibility = View.GONE
        }
        val ivItemType = holder.getView<ImageView>(R.id.iv_item_type)

        // Exceptions and Errors from the thumbnail steps are logged and swallowed, so the row
        // still gets its title and status.
        try {
            // A bitmap cached from an earlier load is shown at once, otherwise the placeholder. In
            // either case Glide then loads the URL, so the view ends on the freshly loaded image.
            if (NetUtil.getBitmap(bean.imageUrl) != null ){
                ivItemType.setImageBitmap(NetUtil.getBitmap(bean.imageUrl))
                loadImage(ivItemType,bean)
            }else{
                ivItemType.setImageResource(R.mipmap.knowledge_empty)
                loadImage(ivItemType,bean)
            }
        }catch (e: Exception){
            e.printStackTrace()
        }catch (e: Error){
            e.printStackTrace()
        }

        holder.setText(R.id.tv_video_title,bean.videoTitle)
        updateStatus(holder,bean.mDownloadInfo)

        val ivDownIngStatus = holder.getView<View>(R.id.iv_downing_status)
        // The bean travels on the view's tag because onStatusClick receives only the view. A new
        // click listener is set on each bind, replacing the one from the row's previous bean.
        ivDownIngStatus.tag = bean
        holder.getView<View>(R.id.iv_downing_status).setOnClickListener(object : View.OnClickListener{

            override fun onClick(view: View) {
                onStatusClick(view)
            }

        })
    }

    /**
     * Only one branch matches because the state is a single value. STARTED and WAITING share the
     * label and colour but use different icons, while CANCELLED and FAILURE share the icon.
     * SUCCESS changes no views.
     */
    fun updateStatus(holder: ViewHolder, mDownloadInfo: DownloadInfo) {
        if (mDownloadInfo.state == HttpHandler.State.STARTED) {
            holder.setImageResource(R.id.iv_downing_status,R.mipmap.mi_iv_video_wait)
            holder.setText(R.id.tv_status,mContext.getString(R.string.mi_order))
            holder.setTextColor(R.id.tv_status,ContextCompat.getColor(mContext,R.color.color_92CAFC))
        }
        if (mDownloadInfo.state == HttpHandler.State.CANCELLED) {
            holder.setImageResource(R.id.iv_downing_status,R.mipmap.mi_iv_video_doing)
            holder.setText(R.id.tv_status,mContext.getString(R.string.mi_pause))
            holder.setTextColor(R.id.tv_status,ContextCompat.getColor(mContext,R.color.main_theme_color))
        }
        if (mDownloadInfo.state == HttpHandler.State.WAITING) {
            holder.setImageResource(R.id.iv_downing_status,R.mipmap.mi_iv_video_down_waiter)
            holder.setText(R.id.tv_status,mContext.getString(R.string.mi_order))
            holder.setTextColor(R.id.tv_status,ContextCompat.getColor(mContext,R.color.color_92CAFC))
        }
        // 下载失败状态
        if (mDownloadInfo.state == HttpHandler.State.FAILURE) {
            holder.setImageResource(R.id.iv_downing_status,R.mipmap.mi_iv_video_doing)
            holder.setText(R.id.tv_status,mContext.getString(R.string.mi_down_fail))
            holder.setTextColor(R.id.tv_status,ContextCompat.getColor(mContext,R.color.color_FE632E))
        }
        // 下载中状态
        if (mDownloadInfo.state == HttpHandler.State.LOADING) {
            holder.setImageResource(R.id.iv_downing_status,R.mipmap.mi_iv_video_pause)
            // Shows the bytes received over the total file length, with the received part
            // formatted by the precise variant.
            holder.setText(R.id.tv_status,NetUtil.formatBytesPrecise(mDownloadInfo.progress) + "/" + NetUtil.formatBytes(mDownloadInfo.fileLength))
            holder.setTextColor(R.id.tv_status,ContextCompat.getColor(mContext,R.color.color_999999))
        }
        if (mDownloadInfo.state == HttpHandler.State.SUCCESS) {
            // The row asks its owner to refresh instead of drawing a finished state; what the
            // refresh does is left to the listener.
            mIrefreshList.onDownloadComplete()
        }
    }

    fun onStatusClick(mView: View) {
        // Clicks in selection mode do nothing. A connection type of 0 is treated as offline and
        // shows a toast. Otherwise, Wi-Fi, or mobile data when allowed through the same
        // AddVideoChecker flag the settings screen writes, starts the download; any other case
        // shows the mobile-data dialog.
        val bean = mView.tag as VideoBean
        if (!bean.isShow) {
            if (NetUtil.getConnectionType(mContext) == 0) {
                ToastProvider.getManager().showToast(mContext, mContext.getString(R.string.network_error_3))
            } else {
                if (NetUtil.isWifiConnected(mContext) || AddVideoChecker.getInstance().isAllowMobileNetwork(mContext)) {
                    startDownload(bean)
                } else {
                    NetUtil.showMobileDataDialog(mContext!!)
                }
            }
        }
    }

    /**
     * 开始下载任务
     */
    fun startDownload(bean: VideoBean) {
        // onStart fires the same refresh callback as completion, so the list redraws with the new
        // state.
        DownloadApiHelper.getInstance(mContext).download(bean.mDownloadInfo, object : DownloadTask.UrlListener {
            override fun onUrl(videoUrl: String) {

            }

            override fun onStart() {
                mIrefreshList.onDownloadComplete()
            }
        })
    }

    /**
     * The target is kept in the view's tag under the iv_item_type key. Clearing the previous
     * target cancels a pending load for an older bean, so a recycled view does not later receive
     * the wrong thumbnail.
     */
    private fun loadImage(imageView : ImageView,bean: VideoBean){
        var target = DownloadingImageTarget(imageView,bean)
        val previous = imageView.getTag(R.id.iv_item_type) as? DownloadingImageTarget
        if (previous != null) {
            Glide.with(context).clear(previous)
        }
        imageView.setTag(R.id.iv_item_type, target)
        Glide.with(context).load(bean.imageUrl).into(target)

    }

    private class DownloadingImageTarget constructor(imageView: ImageView,bean: VideoBean): SimpleTarget<Drawable>() {
        val imageView: ImageView = imageView
        val bean: VideoBean = bean

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            imageView.setImageDrawable(resource)
            // Stores the decoded bitmap under the URL so the next bind of this bean can show it
            // immediately.
            NetUtil.putBitmap(bean.imageUrl,(resource as BitmapDrawable).bitmap)
        }
        override fun onLoadCleared(placeholder: Drawable?) {
            super.onLoadCleared(placeholder)
        }
    }
}
