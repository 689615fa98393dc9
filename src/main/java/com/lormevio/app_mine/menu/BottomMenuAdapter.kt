/*
 * Binds rows whose PersonMenuBean type is 3 into the mi_bottom_menu_person layout. convert fills
 * the name and message, shows a divider and spacer only on rows flagged isLastedOrFirst, picks an
 * icon source, and forwards throttled clicks on the whole row to the shared OnItemClickListener.
 */
package com.lormevio.app_mine.menu

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lormevio.app_mine.R
import com.lormevio.lib_core.bean.PersonMenuBean
import com.lormevio.lib_core.utils.GlideImageLoader
import com.jakewharton.rxbinding2.view.RxView
import com.ui.adapter.ItemDelegate
import com.ui.adapter.ItemViewHolder
import com.ui.adapter.MultiItemAdapter
import java.util.concurrent.TimeUnit

class BottomMenuAdapter(private val listener: MultiItemAdapter.OnItemClickListener) : ItemDelegate<PersonMenuBean> {
    override fun getLayoutId(): Int {
        return R.layout.mi_bottom_menu_person
    }

    override fun isForViewType(item: PersonMenuBean, position: Int): Boolean {
        return 3 == item.type
    }

    override fun convert(holder: ItemViewHolder, bean: PersonMenuBean, position: Int) {
        val textName = holder.getView<TextView>(R.id.tv_name_bottom_menu)
        textName.text = bean.name
        textName.setShadowLayer(.15f, .2f, .2f, ContextCompat.getColor(holder.itemView.context, R.color.color_333333))
        holder.setText(R.id.tv_label_bottom_menu, bean.message)
        // Both branches set visibility because a recycled holder may still show the state of the
        // row it held before.
        if (bean.isLastedOrFirst) {
            holder.getView<View>(R.id.view_divider_bottom_menu).visibility = View.VISIBLE
            holder.getView<View>(R.id.view_stub_bottom_menu).visibility = View.VISIBLE
        } else {
            holder.getView<View>(R.id.view_divider_bottom_menu).visibility = View.GONE
            holder.getView<View>(R.id.view_stub_bottom_menu).visibility = View.GONE
        }
        // The remote URL is imageServerPath and pic joined directly, so it is used only when both
        // are non-empty. Otherwise a row whose name equals the mi_person_notify string gets a
        // bundled icon, and every other row gets the gray placeholder drawable.
        if (bean.pic.isNullOrEmpty() || bean.imageServerPath.isNullOrEmpty()) {
            if (textName.resources.getString(R.string.mi_person_notify) == bean.name) {
                (holder.getView<View>(R.id.iv_icon_bottom_menu) as ImageView).setImageResource(R.mipmap.mi_ic_person_notify)
            } else {
                GlideImageLoader.loadImage(holder.getView<ImageView>(R.id.iv_icon_bottom_menu), ContextCompat.getDrawable(holder.itemView.context, R.drawable.mi_gray_solid_r5)!!)
            }
        } else {
            GlideImageLoader.loadImage(holder.getView<ImageView>(R.id.iv_icon_bottom_menu), bean.imageServerPath + bean.pic)
        }
        // Only the first click in each one-second window reaches the listener. The position passed
        // is holder.adapterPosition read at click time, not the position given to convert.
        RxView.clicks(holder.itemView)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    listener.onItemClick(holder.itemView, holder, holder.adapterPosition)
                }
    }
}
