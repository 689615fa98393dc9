/*
 * Binds completed downloads to list rows. Each row gets a selection mark in selection mode, a
 * thumbnail, the title and stored size, and a row click that passes the row and position to the
 * adapter's item click listener. Thumbnails load through Glide into a target kept on the image
 * view. There is no bitmap cache here, so every bind starts from the placeholder.
 */
package com.lormevio.app_mine.video.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.lormevio.app_mine.R
import com.lormevio.app_mine.video.bean.VideoDownLoadBean
import com.ui.adapter.CommonAdapter
import com.ui.adapter.ViewHolder

class FinishedVideoAdapter(context: Context,mVideoList: List<VideoDownLoadBean>) : CommonAdapter<VideoDownLoadBean>(context, R.layout.mi_video_down_finish_item,mVideoList) {

    private var mContext = context

    override fun convert(holder: ViewHolder, bean: VideoDownLoadBean, position: Int) {
        val ivChoose = holder.getView<View>(R.id.iv_choose)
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

        // The placeholder resets a recycled view that could otherwise keep showing another row's
        // image until Glide delivers.
        ivItemType.setImageResource(R.mipmap.knowledge_empty)

        loadImage(ivItemType,bean)

        holder.setText(R.id.tv_video_title,bean.videoTitle)
        holder.setText(R.id.tv_size,bean.totalSize)
        holder.itemView.tag = position
        holder.itemView.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                // Safe call: with no listener set, the click is dropped. The position is the one
                // captured at this bind.
                mOnItemClickListener?.onItemClick(v,holder,position)
            }

        })
    }

    private fun loadImage(imageView : ImageView,bean: VideoDownLoadBean){
        // Any earlier target stored on this view is cleared first, so a slow load for a previous
        // bean cannot overwrite the new thumbnail.
        val previous = imageView.getTag(R.id.iv_item_type) as? FinishedImageTarget
        if (previous != null) {
            Glide.with(mContext).clear(previous)
        }
        var target = FinishedImageTarget(imageView)
        imageView.setTag(R.id.iv_item_type, target)
        Glide.with(mContext).load(bean.imageUrl).into(target)

    }
    private class FinishedImageTarget constructor(imageView: ImageView): SimpleTarget<Drawable>() {

        private val imageView: ImageView = imageView

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            imageView.setImageDrawable(resource)
        }
        override fun onLoadCleared(placeholder: Drawable?) {
            super.onLoadCleared(placeholder)
        }
    }
}
