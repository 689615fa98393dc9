/*
 * Binds type-2 PersonMenuBean rows into the mi_center_menu_person layout. Each row gets a name
 * shortened to a width budget, a count badge, an icon and a row click forwarded to the shared
 * listener. Characters matched by chinesePattern cost two units and all others cost one, against a
 * budget of ten.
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
import java.util.regex.Pattern

class CenterMenuAdapter(private val listener: MultiItemAdapter.OnItemClickListener) : ItemDelegate<PersonMenuBean> {
    private val chinesePattern = Pattern.compile("[\u4e00-\u9fa5]")
    override fun getLayoutId(): Int {
        return R.layout.mi_center_menu_person
    }

    override fun isForViewType(item: PersonMenuBean, position: Int): Boolean {
        return 2 == item.type
    }

    override fun convert(holder: ItemViewHolder, bean: PersonMenuBean, position: Int) {
        val name = holder.getView<TextView>(R.id.tv_name_center_menu)
        //区分包含中/英文字符，控制字符长度
        name.text = bean.name.let {
            // For a 12-letter Latin name, the count reaches 10 at index 9 and end is 9, which is
            // below 11, so the first ten letters plus an ellipsis are shown. A name of ten or
            // fewer units leaves end at its last index and is returned whole; an empty name leaves
            // end at 0 and is also returned whole.
            val size = 10
            var count = 0
            var end = 0
            for (index in 0 until it.length) {
                if (chinesePattern.matcher(it[index].toString()).find()) {
                    count += 2
                } else {
                    count += 1
                }
                end = index
                if (count >= size) break
            }
            // A count of 11 means a 2-unit character overflowed the limit, so the cut is moved
            // back to before index end.
            if (count == size + 1) "${it.substring(0, end)}..." else if (end < it.length - 1) """${it.substring(0, end + 1)}...""" else bean.name
        }
        val count = holder.getView<TextView>(R.id.tv_count_center_menu)
        if (bean.count > 0) {
            count.visibility = View.VISIBLE
            // The badge caps at 99+. Because the plus is stripped before comparing, a count of 99
            // already shown as 99+ is not rewritten, while any other mismatch sets the text again.
            if ("${bean.count}" != count.text.toString().replace("+", "")) count.text = if (bean.count >= 99) "99+" else "${bean.count}"
        } else {
            count.visibility = View.GONE
        }
        if (bean.pic.isNullOrEmpty() || bean.imageServerPath.isNullOrEmpty())
            GlideImageLoader.loadImage(holder.getView<ImageView>(R.id.iv_icon_center_menu), ContextCompat.getDrawable(holder.itemView.context, R.drawable.mi_gray_solid_r5)!!)
        else
            GlideImageLoader.loadImage(holder.getView<ImageView>(R.id.iv_icon_center_menu), bean.imageServerPath + bean.pic)
        // Clicks are throttled to the first one per two seconds, and the listener receives the
        // holder's position at click time.
        RxView.clicks(holder.itemView)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    listener.onItemClick(holder.itemView, holder, holder.adapterPosition)
                }
    }
}
