/*
 * Composite view showing an exercise stem: a rich-text description and, when present, a parent
 * description that can be collapsed and expanded by dragging a handle. bindTitle fills in the
 * texts and hides the parent part when it is empty. If dragging is requested, bindTitle waits for
 * the first layout to measure the parent description. setupDrag then shrinks it to minDesHeight
 * and registers callbacks on the touch layout. These callbacks resize the text during the drag and
 * snap it fully open or to minDesHeight on release.
 */
package com.lormevio.app_exercises.view.stem;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.SizeUtils;
import com.lormevio.app_exercises.R;
import com.lormevio.app_exercises.bean.ExPaperBean;
import com.lormevio.app_exercises.view.latex.engine.core.FormulaUnits;
import com.lormevio.app_exercises.view.latex.flexiblerichtextview.FlexibleRichTextView;

/**
 * 课后练习——顶部题干自定义View
 */
public class ExTitleStemView extends FrameLayout {

    private ExSlidingBlock slidingBlock;
    private FlexibleRichTextView parentDesView;
    private FlexibleRichTextView desView;
    private Context context;
    private View stemLine;
    private MyonTuchLayout touchLayout;

    /**
     * Raw pixels, not dp; this is the collapsed height of the parent description.
     */
    private int minDesHeight=300;//可见'抄送'文字高度
    /**
     * Also the margin by which the measured height must exceed minDesHeight before dragging is
     * enabled.
     */
    private int dragThreshold=150;//滑动临界值，<此值不动，>此值滑到最大值或者原始值
    private View rootView;
    private ExPaperBean.TitleBean title;

    public ExTitleStemView(Context context) {
        this(context, null);
    }

    public ExTitleStemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExTitleStemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        // Inflating with this view as root attaches the layout here. The casts below require the
        // layout's views to have these types.
        rootView = LayoutInflater.from(context).inflate(R.layout.ex_view_stem, this);
        parentDesView = (FlexibleRichTextView) rootView.findViewById(R.id.ex_frtv_parent_des);
        slidingBlock = (ExSlidingBlock) rootView.findViewById(R.id.ex_esb_block);
        desView = (FlexibleRichTextView) rootView.findViewById(R.id.ex_frtv_des);
        touchLayout = (MyonTuchLayout) rootView.findViewById(R.id.ex_touch_layout);
        stemLine=rootView.findViewById(R.id.ex_stem_v_line);
    }

    /**
     * Lets the handle stop the outer scroll view from intercepting once a touch starts on it.
     */
    public void setParentView(MyScrollView myscrollview) {
        slidingBlock.setParentView(myscrollview);
    }

    public void bindTitle(ExPaperBean.TitleBean paraTitle,boolean reslidingBtnShow) {
        title = paraTitle;
        int black = context.getResources().getColor(R.color.ex_color_333333);
        // FormulaUnits.setColor is a static setting, so it is applied before text is set so that
        // formulas render in this color.
        FormulaUnits.setColor(black);
        parentDesView.setTextSize(14);
        desView.setText(paraTitle.getDes());
        // Every parent-description part is reset to hidden and to wrap-content first. A view
        // rebound to a title without parent text then shows none of it, and any earlier collapsed
        // height is dropped.
        parentDesView.setVisibility(GONE);
        parentDesView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        slidingBlock.setVisibility(GONE);
        stemLine.setVisibility(GONE);
        touchLayout.setVisibility(GONE);

        // stemLine must sit in a RelativeLayout for this cast to hold.
        RelativeLayout.LayoutParams mTransporLayoutParamsee = (RelativeLayout.LayoutParams) stemLine.getLayoutParams();

        //抄送不一定有
        if (!TextUtils.isEmpty(paraTitle.getParentDes())) {
            parentDesView.setVisibility(VISIBLE);
            stemLine.setVisibility(VISIBLE);
            touchLayout.setVisibility(VISIBLE);
            int black1 = context.getResources().getColor(R.color.ex_color_333333);
            FormulaUnits.setColor(black1);
            parentDesView.setTextSize(14);
            parentDesView.setText(paraTitle.getParentDes());
            // With dragging, the line gets only a 30dp top margin; without it, the line also gets
            // 20dp side margins.
            if (reslidingBtnShow){
                mTransporLayoutParamsee.setMargins(0,SizeUtils.dp2px(30),0,0);
                ViewTreeObserver vto = parentDesView.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // The listener removes itself on its first call, so the
                                // measurement happens once per bind.
                                parentDesView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                int itemHeight = parentDesView.getHeight();
                                // Dragging is enabled only when the full height exceeds
                                // minDesHeight + dragThreshold, which is 450px. E.g. 600 enables
                                // the handle, while 400 leaves the text fully shown with no
                                // handle.
                                if(itemHeight>minDesHeight+dragThreshold) {
                                    setupDrag(itemHeight);
                                }
                            }
                        });
            }else{
                mTransporLayoutParamsee.setMargins(SizeUtils.dp2px(20),SizeUtils.dp2px(30),SizeUtils.dp2px(20),0);
            }

        }
        // The margins take effect when the params are set back here. Without parent text, the
        // unchanged params are set back.
        stemLine.setLayoutParams(mTransporLayoutParamsee);
    }

    /**
     * maxHeight is the wrap-content height measured at layout. The last line collapses the view by
     * writing the params height directly, which takes effect at the next layout.
     */
    public  void setupDrag(final int maxHeight){
        slidingBlock.setVisibility(VISIBLE);
        touchLayout.setDragListener(new MyonTuchLayout.DragListener() {
            @Override
            public void onDragMove(int dy) {
                ViewGroup.LayoutParams pp = parentDesView.getLayoutParams();
                // A move applies only while the result stays strictly between minDesHeight and
                // maxHeight. A step that would cross a bound is dropped whole, so the height can
                // stop short of it. E.g. height 310, min 300, dy -20: 290 is rejected and 310
                // stays.
                int now_height=pp.height+dy;
                if(now_height<maxHeight&&now_height>minDesHeight){
                    pp.height+=dy;
                    parentDesView.setLayoutParams(pp);
                }
            }

            @Override
            public void onDragEnd(int dy) {
                ViewGroup.LayoutParams pp = parentDesView.getLayoutParams();
                int origin_height=pp.height ;
                // dy is start minus end, so a negative value means the finger moved down. E.g.
                // start 100, end 300 gives -200, which exceeds 150 and snaps to maxHeight; a 100px
                // pull falls back to minDesHeight.
                if(dy<0){//默认隐藏的情况下，向下移动
                    if(Math.abs(dy)>dragThreshold){
                        pp.height=maxHeight;
                    }else{
                        pp.height=minDesHeight;
                    }
                }else{//默认展开的情况下，向上移动
                    // Upward drag: beyond dragThreshold it collapses; otherwise it returns to full
                    // height.
                    if(Math.abs(dy)>dragThreshold){
                        pp.height=minDesHeight;
                    }else{
                        pp.height=maxHeight;
                    }
                }
                parentDesView.setLayoutParams(pp);
            }
        });
        parentDesView.getLayoutParams().height = minDesHeight;
    }
}
