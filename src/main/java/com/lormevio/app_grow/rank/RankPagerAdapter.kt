/*
 * Builds one vertical RecyclerView page per list in ranks for a ViewPager, each row showing a
 * user's name, school, portrait and, for the first three rows, a rank icon. instantiateItem
 * creates the page, adds it to the container and returns the view itself as the page key, which
 * isViewFromObject compares and destroyItem removes. Each page's row adapter is wrapped in an
 * EmptyWrapper that can show the gw_rank_null layout, and that wrapper is appended to adapters.
 */
package com.lormevio.app_grow.rank

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.NetworkUtils
import com.evdanix.video.utils.DensityUtils
import com.lormevio.app_grow.R
import com.lormevio.lib_core.bean.RankBean
import com.lormevio.lib_core.bean.UserGrowthDto
import com.lormevio.lib_core.utils.GlideImageLoader
import com.ui.adapter.CommonAdapter
import com.ui.adapter.CommonViewHolder
import com.ui.adapter.EmptyWrapper

class RankPagerAdapter(
        private var ranks: ArrayList<List<UserGrowthDto>>,
        private val titles:Array<String>)
        : PagerAdapter() {

    /**
     * A wrapper is appended each time a page with data is built and none are removed here, so once
     * pages are destroyed and rebuilt an entry's index no longer matches a page position.
     */
    val adapters = ArrayList<EmptyWrapper<RankBean>>()

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    /**
     * The count follows ranks, not titles, so titles needs at least as many entries as ranks or
     * getPageTitle goes out of bounds.
     */
    override fun getCount(): Int {
        return ranks.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val view = createRankPage(container.context,position)
        container.addView(view)
        return view
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }

    /**
     * When position is not below ranks.size the RecyclerView is returned with no adapter, giving a
     * blank page.
     */
    private fun createRankPage(context: Context,position:Int): RecyclerView {
        val rv = RecyclerView(context)
        rv.isNestedScrollingEnabled=false
        rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rv.layoutParams = ViewPager.LayoutParams()
        println("createImageView============size: "+ranks.size)
        if (ranks.size>position){
            val rank=ranks[position]
            /**
             * 设置数据源波及到的UI在此处配置
             */
            //创建并配置并绑定之，
            val bankAdapter = object : CommonAdapter<UserGrowthDto>(context, R.layout.gw_item_rank, rank) {
                // Rows are recycled, so each branch below resets the size and background it does
                // not set itself, or a row could keep a gray bar left by an earlier item.
                override fun convert(holder: CommonViewHolder, t: UserGrowthDto, position: Int) {
                    val userName = holder.getView(R.id.tv_name_item_grow) as TextView
                    var schoolName = holder.getView(R.id.tv_school_item_grow) as TextView
                    // A userName of "-1" marks a placeholder row: the name is blanked and drawn as
                    // a 57x16 dp gray bar.
                    if (t.userName=="-1") {
                        userName.text = ""

                        userName.setBackgroundResource(R.drawable.gw_gray_solid)
                        val layoutParams = userName.layoutParams as ConstraintLayout.LayoutParams
                        layoutParams.width = DensityUtils.dp2px(userName.context, 57F)
                        layoutParams.height = DensityUtils.dp2px(userName.context, 16F)
                        userName.layoutParams = layoutParams
                    }else{
                        resetTextView(userName)
                        // Rows flagged inFirstUtilThird show 我 in place of the name; an empty name
                        // falls back to gw_username_null.
                        if (t.inFirstUtilThird)userName.text = "我"
                        else userName.text = if (t.userName.isEmpty()) userName.context.getString(R.string.gw_username_null) else t.userName
                    }

                    // When there is no network, an empty school name that did not come from the cache
                    // becomes a 145x16 dp gray bar. Otherwise an empty name shows the
                    // gw_school_null text.
                    if (!NetworkUtils.isConnected()){
                        if (t.schoolName.isEmpty()&&(!t.fromCache)){
                            schoolName.text = ""
                            schoolName.setBackgroundResource(R.drawable.gw_gray_solid)
                            val layoutParams = schoolName.layoutParams as ConstraintLayout.LayoutParams
                            layoutParams.width = DensityUtils.dp2px(schoolName.context, 145F)
                            layoutParams.height = DensityUtils.dp2px(schoolName.context, 16F)
                            schoolName.layoutParams = layoutParams
                        }else{
                            resetTextView(schoolName)
                            // This branch covers offline rows that have a school name or came from
                            // the cache; a cached row with an empty school shows gw_school_null
                            // rather than a bar.
                            schoolName.text = if (t.schoolName.isEmpty()) userName.context.getString(R.string.gw_school_null) else t.schoolName
                        }
                    }else{
                        // When connected, an empty school name shows the gw_school_null text,
                        // never the gray bar.
                        resetTextView(schoolName)
                        if(t.schoolName.isEmpty())schoolName.text = schoolName.context.getString(R.string.gw_school_null)
                        else {
                            resetTextView(schoolName)
                            schoolName.text = t.schoolName
                        }
                    }
                    // The portrait is loaded from basePrefix + userPic only when both are
                    // non-empty. Otherwise a stub drawable is shown, picked by the network state.
                    if (t.userPic.isNotEmpty()&&t.basePrefix.isNotEmpty())
                        GlideImageLoader.loadPortrait(holder.getView(R.id.iv_portrait_item_grow) as ImageView, t.basePrefix + t.userPic)
                    else if(!NetworkUtils.isConnected())
                        // Offline, the fallback is a gray circle, matching the gray bars used for
                        // missing text; online it is the stub portrait.
                        GlideImageLoader.loadPortrait(holder.getView(R.id.iv_portrait_item_grow) as ImageView, ContextCompat.getDrawable(holder.itemView.context, R.drawable.gw_gray_circle_solid)!!)
                    else
                        GlideImageLoader.loadPortrait(holder.getView(R.id.iv_portrait_item_grow) as ImageView, ContextCompat.getDrawable(holder.itemView.context, R.mipmap.ic_person_stub_portrait)!!)

                    // Only positions 0 to 2 show a rank icon; other rows clear it.
                    when (position) {
                        // position here is the row index passed to convert, not the pager page
                        // index given to createRankPage.
                        0 -> (holder.getView(R.id.iv_state_item_grow) as ImageView).setImageResource(R.mipmap.gw_ic_rank_first)
                        1 -> (holder.getView(R.id.iv_state_item_grow) as ImageView).setImageResource(R.mipmap.gw_ic_rank_second)
                        2 -> (holder.getView(R.id.iv_state_item_grow) as ImageView).setImageResource(R.mipmap.gw_ic_rank_third)
                        else -> (holder.getView(R.id.iv_state_item_grow) as ImageView).setImageDrawable(null)
                    }

                }
            }
            val rankAdapter = EmptyWrapper<RankBean>(bankAdapter)
            // The empty view is inflated against rv without attaching, so it gets RecyclerView
            // layout params while the wrapper decides when to show it.
            rankAdapter.setEmptyView(LayoutInflater.from(context).inflate(R.layout.gw_rank_null, rv, false))
            rv.adapter = rankAdapter
            // The empty layout is requested only when this page's list has no rows.
            if (rank.isEmpty())rankAdapter.showEmpty()
            adapters.add(rankAdapter)
        }
        return rv
    }

    /**
     * Puts a TextView back to wrap_content with no background, undoing the gray-bar styling; the
     * cast requires the view to have ConstraintLayout params and throws otherwise.
     */
    private fun resetTextView(textView: TextView) {
        val layoutParams = textView.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT
        layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
        textView.layoutParams = layoutParams
        textView.background= null
    }
}
