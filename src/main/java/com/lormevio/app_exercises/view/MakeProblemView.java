/*
 * Renders one exercise question as a title view plus up to four tappable options A to D, and
 * reports the learner's choices through ChoiceListener. A host calls setModuleType and
 * setChoiceListener2, then setTitleBean. setTitleBean picks the layout from the bean's type model,
 * fills in the option text, wires the click handlers and paints any earlier result through
 * dispatchAnswers. Module type 0 and other values take separate paths in nearly every step; in
 * module type 0 single choice, wrong committed answers collect in submittedAnswers and are
 * disabled one by one until three are wrong. Clicks update the per-option flags and
 * selectedAnswers, and that set is handed to the listener live.
 */
package com.lormevio.app_exercises.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormevio.app_exercises.R;
import com.lormevio.app_exercises.bean.ExPaperBean;

import java.util.HashSet;
import java.util.List;

/**
 * 做题界面：单选、多选、判断题的选项视图
 */
public class MakeProblemView extends RelativeLayout{

    private TextView titleView;
    /**
     * Option rows in layout order; every method addresses them through the letters "A" to "D".
     */
    private MakeProblemViewItem itemA;
    private MakeProblemViewItem itemB;
    private MakeProblemViewItem itemC;
    private MakeProblemViewItem itemD;
    /**
     * Question data stored by setTitleBean; single-choice click handlers read its commit answer to
     * decide what to repaint.
     */
    private ExPaperBean.TitleBean titleBean = null;
    /**
     * Null until setChoiceListener2; click paths and some render paths call it without a null
     * check.
     */
    private ChoiceListener choiceListener = null;
    //当前选中的选项，提交后清空
    private HashSet<String> selectedAnswers = new HashSet<>();

    /**
     * Takes the bean's type model: 1 single choice, 2 multiple choice, 3 true/false, 6 and 7 title
     * only. While it is still 0, clicks do nothing and setTypeView changes no visibility.
     */
    private int problemType = 0;
    /**
     * 0 selects the path the code's comments call homework, and any other value takes the
     * alternative path. It must be set before setTitleBean, which reads it several times.
     */
    private int moduleType = 0;
    /**
     * In multiple choice these flags mirror selectedAnswers. In module type 0 single choice, the
     * tapped option's flag stays true after submit while the others are cleared, so a second tap
     * on it takes the deselect branch and submits a set without it.
     */
    private boolean selectedA = false;
    private boolean selectedB = false;
    private boolean selectedC = false;
    private boolean selectedD = false;

    /**
     * Hold the option texts last given to setOptionContents for types 1 and 2, and are passed into
     * every item color call; they stay null until then.
     */
    private String colorA = null;
    private String colorB = null;
    private String colorC = null;
    private String colorD = null;

    //已提交过的答案
    private HashSet<String> submittedAnswers = new HashSet<>();

    /**
     * The order inside matters: problemType must be set before setTypeView and setOptionContents,
     * and the commit answer must be in submittedAnswers before dispatchAnswers, whose
     * single-choice path counts it.
     */
    public void setTitleBean(ExPaperBean.TitleBean titleBean){
        this.titleBean = titleBean;

        //设置作业的默认选中项
        if(moduleType == 0 && titleBean.getDoStatus() != -100
                && titleBean.getUserAnswers() != null && titleBean.getUserAnswers().size() != 0){
            // With module type 0, a doStatus other than -100 and at least one user answer, the
            // first user answer replaces the commit answer. For example, user answers [C] make "C"
            // the commit answer, which then enters submittedAnswers and is painted.
            this.titleBean.setCommitAnswer(titleBean.getUserAnswers().get(0));
        }


        //根据题型设置控件的显示状态
        if(this.titleBean.getTypeModel() == 6){
            // Every branch leaves problemType equal to the bean's type model.
            problemType = 6;
        }else if(this.titleBean.getTypeModel() == 7){
            problemType = 7;
        }else{
            problemType = this.titleBean.getTypeModel();
        }
        setTypeView(problemType);


        //设置答案的标题内容
        if(problemType == 1 || problemType == 2){
            // Types 1 and 2 read options 0 to 3, so the bean needs at least four options or
            // List.get throws IndexOutOfBoundsException.
            setOptionContents(titleBean.getOptions().get(0).getOptionContent(),
                    titleBean.getOptions().get(1).getOptionContent(),
                    titleBean.getOptions().get(2).getOptionContent(),
                    titleBean.getOptions().get(3).getOptionContent());
        }else if(problemType == 3){
            // True/false reads only two options. setOptionContents ignores calls for type 3, so no
            // option text is stored and the color fields keep their prior values.
            setOptionContents(titleBean.getOptions().get(0).getOptionContent(),
                    titleBean.getOptions().get(1).getOptionContent(),
                    "a == 1","a == 1");
        }

        // Re-enables all four items and replaces their listeners, clearing any disabled state left
        // from the previous question before dispatchAnswers may lock the items again.
        initListeners();

        if(moduleType == 0 && !TextUtils.isEmpty(titleBean.getCommitAnswer())){
            // Added before dispatchAnswers so the current commit is counted. submittedAnswers is
            // not cleared anywhere in this class, so repeated setTitleBean calls on one view
            // accumulate distinct commits; committing the same letter twice does not raise the
            // count.
            submittedAnswers.add(titleBean.getCommitAnswer());
        }

        //数据源分发显示
        dispatchAnswers(titleBean.getAnswers(),
                titleBean.getUserAnswers(),
                titleBean.getCommitAnswer());
    }


    public MakeProblemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All constructors route here, so the layout is inflated and the items are looked up
        // whichever constructor is used.
        initView(context);
    }

    public MakeProblemView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MakeProblemView(Context context) {
        this(context,null);
    }

    private void initView(Context context){
        // Inflating with this as root attaches the layout's children to this RelativeLayout; the
        // casts require the four option ids to be MakeProblemViewItem views.
        View rootView = LayoutInflater.from(context).inflate(R.layout.ex_view_make_problem,this);
        titleView     = (TextView) rootView.findViewById(R.id.fill_in_the_blanks_title);
        itemA   = (MakeProblemViewItem) rootView.findViewById(R.id.option1);
        itemB   = (MakeProblemViewItem) rootView.findViewById(R.id.option2);
        itemC   = (MakeProblemViewItem) rootView.findViewById(R.id.option3);
        itemD   = (MakeProblemViewItem) rootView.findViewById(R.id.option4);
    }

    /**
     * Runs on every setTitleBean; setting the listeners again simply replaces the previous ones.
     */
    private void initListeners(){
        setAllItemOnclick(true);
        itemA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionAClick(v);
            }
        });
        itemB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionBClick(v);
            }
        });
        itemC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionCClick(v);
            }
        });
        itemD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionDClick(v);
            }
        });
    }

    /**
     * Clicks read this value at tap time, but the layout and result painting only pick it up on
     * the next setTitleBean.
     */
    public void setModuleType(int moduleType){
        this.moduleType = moduleType;
    }

    /**
     * Hands the type to each item first, then sets visibility. Types 1 and 2 show all four
     * options; type 3 shows A and B as the true and false items; types 6 and 7 hide every option
     * and show the title only for module type 0. Any other type leaves visibility as it was.
     */
    private void setTypeView(int problemType) {
        itemA.setProblemType(problemType);
        itemB.setProblemType(problemType);
        itemC.setProblemType(problemType);
        itemD.setProblemType(problemType);
        if(problemType == 1 || problemType == 2){
            titleView.setVisibility(GONE);
            itemA.setVisibility(VISIBLE);
            itemB.setVisibility(VISIBLE);
            itemA.showOptionView();
            itemB.showOptionView();
            itemC.setVisibility(VISIBLE);
            itemD.setVisibility(VISIBLE);
        }else if(problemType == 3){
            titleView.setVisibility(GONE);
            itemA.setVisibility(VISIBLE);
            itemB.setVisibility(VISIBLE);
            itemA.showJudgeResult(true);
            itemB.showJudgeResult(false);
            itemC.setVisibility(GONE);
            itemD.setVisibility(GONE);
        }else if(problemType == 6 || problemType == 7){
            //moduleType为0时显示标题
            if(moduleType == 0){
                titleView.setVisibility(VISIBLE);
            }else{
                titleView.setVisibility(GONE);
            }
            itemA.setVisibility(GONE);
            itemB.setVisibility(GONE);
            itemC.setVisibility(GONE);
            itemD.setVisibility(GONE);
        }

    }

    //选项A点击
    final void onOptionAClick(View view) {

        //单项选择题
        if(problemType == 1){

            // Other module types: paint A as chosen, reset B to D and submit {"A"} at once,
            // without touching the selection flags.
            if(moduleType != 0){
                itemA.setNormalBackground();
                itemB.setDefaultColor(colorB);
                itemC.setDefaultColor(colorC);
                itemD.setDefaultColor(colorD);
                addSelection("A");
            }else{
                // Module type 0 single choice toggles: tapping an already selected A deselects it
                // and submits the set without A.
                if(selectedA){
                    itemA.setDeleteBackground();
                    selectedA = false;
                    selectedAnswers.remove("A");
                }else{
                    // After a commit, showSingleChoiceResult has disabled the wrong answers. Only
                    // the first disabled item in A to D order is checked. If that item is A
                    // itself, the tap is dropped with no submit. Otherwise A is painted as chosen
                    // and only enabled items are reset, so disabled items keep their error paint.
                    // If no item is disabled, nothing is repainted but A is still recorded.
                    if(!TextUtils.isEmpty(titleBean.getCommitAnswer())){
                        if(itemA.isEnabled() == false){
                            return;
                        }else if(itemB.isEnabled() == false){
                            itemA.setNormalBackground();
                            if(itemC.isEnabled()){
                                itemC.setDefaultColor(colorC);
                            }
                            if(itemD.isEnabled()){
                                itemD.setDefaultColor(colorD);
                            }
                        }else if(itemC.isEnabled() == false){
                            itemA.setNormalBackground();
                            if(itemB.isEnabled()){
                                itemB.setDefaultColor(colorB);
                            }
                            if(itemD.isEnabled()){
                                itemD.setDefaultColor(colorD);
                            }
                        }else if(itemD.isEnabled() == false){
                            itemA.setNormalBackground();
                            if(itemB.isEnabled()){
                                itemB.setDefaultColor(colorB);
                            }
                            if(itemC.isEnabled()){
                                itemC.setDefaultColor(colorC);
                            }
                        }
                    }else{
                        // No commit yet, so all the other options go back to their default paint.
                        itemA.setNormalBackground();
                        itemB.setDefaultColor(colorB);
                        itemC.setDefaultColor(colorC);
                        itemD.setDefaultColor(colorD);
                    }

                    selectedA = true;
                    selectedAnswers.add("A");
                }

                // The listener gets the live set, which is cleared right after the call returns,
                // so a listener must copy it to keep it. The other flags are cleared, but
                // selectedA stays true.
                choiceListener.onSubmit(selectedAnswers);
                selectedAnswers.clear();
                selectedB = false;
                selectedC = false;
                selectedD = false;
            }
            //多项选择题
        }else if(problemType == 2){
            // Multiple choice keeps its selection: the set is not cleared, so onSelect always sees
            // every option currently picked. Tapping A and then C reports {A} and then {A, C}.
            if(selectedA){
                itemA.setDeleteBackground();
                selectedAnswers.remove("A");
                selectedA = false;
            }else{
                itemA.setNormalBackground();
                selectedAnswers.add("A");
                selectedA = true;
            }
            choiceListener.onSelect(selectedAnswers);

            //判断题(判断题只有两个选项)
        }else if(problemType == 3){

            // True/false for other module types: paint A as chosen, reset B and submit {"A"}
            // immediately.
            if(moduleType != 0){
                itemA.setNormalBackground();
                itemB.setDefaultColor(colorB);
                addSelection("A");
            }else{
                if(selectedA){
                    itemA.setDeleteBackground();
                    selectedA = false;
                    selectedAnswers.remove("A");
                }else{
                    // Module type 0: B is reset only when there is no commit yet; after a commit
                    // the existing paint stays.
                    if(TextUtils.isEmpty(titleBean.getCommitAnswer())){
                        itemA.setNormalBackground();
                        itemB.setDefaultColor(colorB);
                    }
                    selectedA = true;
                    selectedAnswers.add("A");
                }
                // Submits and clears as in single choice; only selectedB needs clearing because
                // true/false has two options.
                choiceListener.onSubmit(selectedAnswers);
                selectedAnswers.clear();
                selectedB = false;
            }
        }
    }

    /**
     * Mirrors onOptionAClick for B. Other module types submit {"B"} at once; module type 0 toggles
     * B and submits; multiple choice toggles and reports through onSelect. Unlike A's true/false
     * branch, selecting B in module type 0 always resets A.
     */
    final void onOptionBClick(View view) {
        //单项选择题
        if(problemType == 1){

            if(moduleType != 0){
                itemB.setNormalBackground();
                itemA.setDefaultColor(colorA);
                itemC.setDefaultColor(colorC);
                itemD.setDefaultColor(colorD);
                addSelection("B");
            }else{
                if(selectedB){
                    itemB.setDeleteBackground();
                    selectedB = false;
                    selectedAnswers.remove("B");
                }else{
                    //如果作业提示没有提交答案
                    if(TextUtils.isEmpty(titleBean.getCommitAnswer())){
                        itemB.setNormalBackground();
                        itemA.setDefaultColor(colorA);
                        itemC.setDefaultColor(colorC);
                        itemD.setDefaultColor(colorD);
                    }else{
                        // With a commit, the first disabled item in A to D order decides which
                        // others are reset; the tap is dropped only when that first disabled item
                        // is B.
                        if(itemA.isEnabled() == false){
                            itemB.setNormalBackground();
                            if(itemC.isEnabled()){
                                itemC.setDefaultColor(colorC);
                            }
                            if(itemD.isEnabled()){
                                itemD.setDefaultColor(colorD);
                            }
                        }else if(itemB.isEnabled() == false){
                            return;
                        }else if(itemC.isEnabled() == false){
                            itemB.setNormalBackground();
                            if(itemA.isEnabled()){
                                itemA.setDefaultColor(colorA);
                            }
                            if(itemD.isEnabled()){
                                itemD.setDefaultColor(colorD);
                            }
                        }else if(itemD.isEnabled() == false){
                            itemB.setNormalBackground();
                            if(itemA.isEnabled()){
                                itemA.setDefaultColor(colorA);
                            }
                            if(itemC.isEnabled()){
                                itemC.setDefaultColor(colorC);
                            }
                        }
                    }

                    selectedB = true;
                    selectedAnswers.add("B");
                }

                choiceListener.onSubmit(selectedAnswers);
                selectedAnswers.clear();
                selectedA = false;
                selectedC = false;
                selectedD = false;
            }
            //多项选择题
        }else if(problemType == 2){

            if(selectedB){
                itemB.setDeleteBackground();
                selectedAnswers.remove("B");
                selectedB = false;
            }else{
                itemB.setNormalBackground();
                selectedAnswers.add("B");
                selectedB = true;
            }
            choiceListener.onSelect(selectedAnswers);
            //判断题(判断题只有两个答案)
        }else if(problemType == 3){

            if(moduleType != 0){
                itemA.setDefaultColor(colorA);
                itemB.setNormalBackground();
                addSelection("B");
            }else{
                if(selectedB){
                    itemB.setDeleteBackground();
                    selectedB = false;
                    selectedAnswers.remove("B");
                }else{
                    itemB.setNormalBackground();
                    itemA.setDefaultColor(colorA);
                    selectedB = true;
                    selectedAnswers.add("B");
                }
                choiceListener.onSubmit(selectedAnswers);
                selectedAnswers.clear();
                selectedA = false;
            }
        }
    }

    /**
     * Same flow as onOptionBClick for C, but with no true/false branch: C is hidden for type 3,
     * and taps for that type do nothing.
     */
    final void onOptionCClick(View view) {
        //单项选择题
        if(problemType == 1){

            if(moduleType != 0){
                itemC.setNormalBackground();
                itemA.setDefaultColor(colorA);
                itemB.setDefaultColor(colorB);
                itemD.setDefaultColor(colorD);
                addSelection("C");
            }else{

                if(selectedC){
                    itemC.setDeleteBackground();
                    selectedC = false;
                    selectedAnswers.remove("C");
                }else{

                    if(TextUtils.isEmpty(titleBean.getCommitAnswer())){
                        itemC.setNormalBackground();
                        itemA.setDefaultColor(colorA);
                        itemB.setDefaultColor(colorB);
                        itemD.setDefaultColor(colorD);
                    }else{
                        // Disabled items are checked in A to D order; the tap is dropped only when
                        // C is the first disabled one.
                        if(itemA.isEnabled() == false){
                            itemC.setNormalBackground();
                            if(itemB.isEnabled()){
                                itemB.setDefaultColor(colorB);
                            }
                            if(itemD.isEnabled()){
                                itemD.setDefaultColor(colorD);
                            }
                        }else if(itemB.isEnabled() == false){
                            itemC.setNormalBackground();
                            if(itemA.isEnabled()){
                                itemA.setDefaultColor(colorA);
                            }
                            if(itemD.isEnabled()){
                                itemD.setDefaultColor(colorD);
                            }
                        }else if(itemC.isEnabled() == false){
                            return;
                        }else if(itemD.isEnabled() == false){
                            itemC.setNormalBackground();
                            if(itemA.isEnabled()){
                                itemA.setDefaultColor(colorA);
                            }
                            if(itemB.isEnabled()){
                                itemB.setDefaultColor(colorB);
                            }
                        }
                    }

                    selectedC = true;
                    selectedAnswers.add("C");
                }

                choiceListener.onSubmit(selectedAnswers);
                selectedAnswers.clear();
                selectedB = false;
                selectedA = false;
                selectedD = false;
            }
        }else if(problemType == 2){
            if(selectedC){
                itemC.setDeleteBackground();
                selectedAnswers.remove("C");
                selectedC = false;
            }else{
                itemC.setNormalBackground();
                selectedAnswers.add("C");
                selectedC = true;
            }
            choiceListener.onSelect(selectedAnswers);
        }
    }

    /**
     * Same flow for D; with a commit, the tap is dropped only when A, B and C are enabled and D is
     * not.
     */
    final void onOptionDClick(View view) {
        //单项选择题
        if(problemType == 1){

            if(moduleType != 0){
               itemD.setNormalBackground();
                itemA.setDefaultColor(colorA);
                itemB.setDefaultColor(colorB);
                itemC.setDefaultColor(colorC);
                addSelection("D");
            }else{

                if(selectedD){
                    itemD.setDeleteBackground();
                    selectedD = false;
                    selectedAnswers.remove("D");
                }else{
                    if(TextUtils.isEmpty(titleBean.getCommitAnswer())){
                        itemD.setNormalBackground();
                        itemA.setDefaultColor(colorA);
                        itemB.setDefaultColor(colorB);
                        itemC.setDefaultColor(colorC);
                    }else{
                        if(itemA.isEnabled() == false){
                            itemD.setNormalBackground();
                            if(itemB.isEnabled()){
                                itemB.setDefaultColor(colorB);
                            }
                            if(itemC.isEnabled()){
                                itemC.setDefaultColor(colorC);
                            }
                        }else if(itemB.isEnabled() == false){
                            itemD.setNormalBackground();
                            if(itemA.isEnabled()){
                                itemA.setDefaultColor(colorA);
                            }
                            if(itemC.isEnabled()){
                                itemC.setDefaultColor(colorC);
                            }
                        }else if(itemC.isEnabled() == false){
                            itemD.setNormalBackground();
                            if(itemA.isEnabled()){
                                itemA.setDefaultColor(colorA);
                            }
                            if(itemB.isEnabled()){
                                itemB.setDefaultColor(colorB);
                            }
                        }else if(itemD.isEnabled() == false){
                            return;
                        }
                    }
                    selectedD = true;
                    selectedAnswers.add("D");
                }

                choiceListener.onSubmit(selectedAnswers);
                selectedAnswers.clear();
                selectedB = false;
                selectedC = false;
                selectedA = false;
            }
        }else if(problemType == 2){
            if(selectedD){
                itemD.setDeleteBackground();
                selectedAnswers.remove("D");
                selectedD = false;
            }else{
                itemD.setNormalBackground();
                selectedAnswers.add("D");
                selectedD = true;
            }
            choiceListener.onSelect(selectedAnswers);
        }
    }

    /**
     * Submits a one-element set and empties it again; addSelection("C") hands {C} to onSubmit.
     * Only the non-zero module type paths call it, and they never keep a selection between taps.
     */
    private void addSelection(String selectedOption) {
        selectedAnswers.add(selectedOption);
        choiceListener.onSubmit(selectedAnswers);
        selectedAnswers.clear();
    }

    /**
     * Does nothing unless problemType is 1 or 2, so it must run after problemType is set. The four
     * texts are also kept in the color fields for later repaints.
     */
    public void setOptionContents(String optionA, String optionB, String optionC, String optionD){
        if(problemType == 1 || problemType == 2){
            itemA.setOptionAndSolution("A",optionA);
            itemB.setOptionAndSolution("B",optionB);
            itemC.setOptionAndSolution("C",optionC);
            itemD.setOptionAndSolution("D",optionD);
            colorA = optionA;
            colorB = optionB;
            colorC = optionC;
            colorD = optionD;
        }
    }


    /**
     * Render methods call this with true first and with false once a result is painted, locking
     * the options; single-choice click handlers read the per-item enabled state back.
     */
    private void setAllItemOnclick(boolean flag){
        itemA.setEnabled(flag);
        itemB.setEnabled(flag);
        itemC.setEnabled(flag);
        itemD.setEnabled(flag);
    }

    //分发用户答案、选择答案
    private void dispatchAnswers(List<String> rightAnswers,
                                 List<String> userAnswers, String commitAnswer){
        // Module type 0 goes to the review variants and other values go to the plain result
        // painters; types 6 and 7 match no branch and paint nothing.
        if(problemType == 1){
            if(moduleType == 0){
                showSingleChoiceResult(rightAnswers,userAnswers,commitAnswer);
            }else{
                showSingleResult(rightAnswers,userAnswers);
            }
        }
        if(problemType == 2){
            if(moduleType == 0){
                showMultipleReviewResult(rightAnswers,userAnswers);
            }else{
                showMultipleResult(rightAnswers,userAnswers);
            }
        }
        if(problemType == 3){
            if(moduleType == 0){
                showSingleChoiceReview(rightAnswers,userAnswers,commitAnswer);
            }else{
                showJudgeResult(rightAnswers,userAnswers);
            }
        }
    }


    /**
     * Serves true/false with module type 0. When doStatus is -100 it paints the user's first
     * answer, which needs a non-empty user list. Without a commit the options stay enabled;
     * otherwise a matching commit is marked right, or the right answer is marked as leak and the
     * commit as error, and all options are locked.
     */
    public void showSingleChoiceReview(List<String> rightAnswers,
                                       List<String> userAnswers, String commitAnswer){

        resetColors();

        //doStatus为-100时显示用户答案的选中状态
        if(titleBean.getDoStatus() == -100){
            resetOption(userAnswers.get(0));
        }

        setAllItemOnclick(true);
        if(TextUtils.isEmpty(commitAnswer)){
            return;
        }

        if(rightAnswers.get(0).equals(commitAnswer)){
            //如果该答案与用户已经做的答案相一致
            markRight(commitAnswer);
        }else{
            //答案不同时标出正确答案和错误答案
            markLeak(rightAnswers.get(0));
            markError(commitAnswer);
        }
        setAllItemOnclick(false);

    }

    /**
     * Compares only the first right answer and the first user answer. For right [A] and user [B],
     * A is marked as leak, B as error and both are locked; an empty user list leaves them enabled.
     */
    public void showJudgeResult(List<String> rightAnswers, List<String> userAnswers) {
        resetColors();

        setAllItemOnclick(true);
        if(userAnswers.size() == 0){
            return;
        }

        if(rightAnswers.get(0).equals(userAnswers.get(0))){
            //如果该答案与用户已经做的答案相一致
            markRight(userAnswers.get(0));
        }else{
            markLeak(rightAnswers.get(0));
            markError(userAnswers.get(0));
        }
        setAllItemOnclick(false);
    }

    /**
     * Multiple-choice painter for other module types; both set comparisons ignore duplicates and
     * order in the incoming lists.
     */
    private void showMultipleResult(List<String> rightAnswers, List<String> userAnswers) {
        resetColors();
        setAllItemOnclick(true);


        if(titleBean.getDoStatus() == -100){
            // In doStatus -100 the user's answers are restored as a live selection: duplicates are
            // dropped, each option is selected, and onSelect is called after each one. The
            // listener therefore sees the set grow one option at a time, in HashSet iteration
            // order.
            HashSet<String> answersGroup = new HashSet<>(userAnswers);
            for(String option : answersGroup){
                selectOption(option);
                choiceListener.onSelect(selectedAnswers);
            }
        }else{
            if(userAnswers.size() == 0){
                //该阶段不需要特别标注任何答案
            }else{
                //漏选、选对、选错三类选项
                HashSet<String> missingItem = new HashSet<>();
                // Splits the answers into correct = right ∩ user, missing = right − user and error
                // = user − right. For right {A, B} and user {A, C}, this gives correct {A},
                // missing {B} and error {C}.
                HashSet<String> correctItem = new HashSet<>();
                HashSet<String> errorItem = new HashSet<>();

                HashSet<String> rightGroup = new HashSet<>(rightAnswers);
                HashSet<String> answersGroup = new HashSet<>(userAnswers);
                for(String item : rightGroup){
                    if(answersGroup.contains(item)){
                        //正确选项
                        correctItem.add(item);
                    }else{
                        //漏选项
                        missingItem.add(item);
                    }
                }

                for(String item : answersGroup){
                    if(!rightGroup.contains(item)){
                        errorItem.add(item);
                    }
                }

                // A fully right answer uses markRight; otherwise correct picks get
                // markMultipleRight. In the example, A is marked multiple-right, C multiple-error
                // and B leak.
                for(String item : correctItem){
                    if(errorItem.size() == 0 && missingItem.size() == 0){
                        markRight(item);
                    }else if(errorItem.size() != 0 || missingItem.size() != 0){
                        markMultipleRight(item);
                    }
                }


                for(String item : errorItem){
                    markMultipleError(item);
                }

                for(String item : missingItem){
                    markLeak(item);
                }
                // Locks only after grading; the -100 and empty-answer cases stay clickable.
                setAllItemOnclick(false);
            }
        }
    }

    /**
     * Module type 0 multiple choice. analyzeState 2 hands over to showMultipleAnalyzed; otherwise
     * an empty answer, or doStatus -100, only paints and leaves the options clickable.
     */
    private void showMultipleReviewResult(List<String> rightAnswers, List<String> userAnswers) {

        resetColors();
        setAllItemOnclick(true);

        if(titleBean.getAnalyzeState() == 2){
            resetColors();
            showMultipleAnalyzed(rightAnswers,userAnswers);
        }else{
            if(userAnswers.size() == 0){
                //该阶段不需要特别标注任何答案
            }else{
                //doStatus为-100时显示用户答案的选中状态
                if(titleBean.getDoStatus() == -100){
                    // Paints each stored answer as chosen without recording it in selectedAnswers,
                    // unlike selectOption.
                    for(String answer : userAnswers){
                        resetOption(answer);
                    }
                }else{
                    //漏选、选对、选错三类选项
                    HashSet<String> missingItem = new HashSet<>();
                    HashSet<String> correctItem = new HashSet<>();
                    HashSet<String> errorItem = new HashSet<>();

                    HashSet<String> rightGroup = new HashSet<>(rightAnswers);
                    HashSet<String> answersGroup = new HashSet<>(userAnswers);
                    for(String item : rightGroup){
                        if(answersGroup.contains(item)){
                            //正确选项
                            correctItem.add(item);
                        }else{
                            //漏选项
                            missingItem.add(item);
                        }
                    }

                    for(String item : answersGroup){
                        if(!rightGroup.contains(item)){
                            errorItem.add(item);
                        }
                    }

                    // Unlike showMultipleResult, a partly wrong answer marks both correct and
                    // wrong picks with markMultipleError and leaves missing options unmarked. For
                    // right {A, B} and user {A, C}, A and C are marked and B is not.
                    if(errorItem.size() == 0 && missingItem.size() == 0){
                        for(String item : correctItem){
                            markRight(item);
                        }
                    }else{
                        for(String item : correctItem){
                            markMultipleError(item);
                        }

                        for(String item : errorItem){
                            markMultipleError(item);
                        }
                    }
                    setAllItemOnclick(false);
                }
            }
        }
    }

    /**
     * Single choice for other module types. If the first user answer equals the first right answer
     * it is marked right; otherwise it is marked error and the right answer leak. An empty user
     * list leaves the options enabled.
     */
    private void showSingleResult(List<String> rightAnswers, List<String> userAnswers){

        resetColors();
        setAllItemOnclick(true);


        if(userAnswers.size() == 0){
            //该阶段不需要特别标注任何答案
        }else{
            if(rightAnswers.get(0).equals(userAnswers.get(0))){
                //如果该答案与用户已经做的答案相一致
                markRight(userAnswers.get(0));
            }else{
                markError(userAnswers.get(0));
                markLeak(rightAnswers.get(0));
            }
            setAllItemOnclick(false);
        }
    }

    /**
     * Module type 0 single choice, reached after the current commit has entered submittedAnswers.
     * Colors are reset only when analyzeState is 2. When doStatus is -100, the user list must not
     * be empty.
     */
    private void showSingleChoiceResult(List<String> rightAnswers,
                                       List<String> userAnswers, String commitAnswer){

        if(titleBean.getDoStatus() == -100){
            resetOption(userAnswers.get(0));
        }

        //该作业已经讲解过啦
        if(titleBean.getAnalyzeState() == 2){
            resetColors();
            showAnalyzedAnswer();
        }else{
            //该作业没有讲解过
            if(TextUtils.isEmpty(commitAnswer)){
                return;
            }

            if(rightAnswers.get(0).equals(commitAnswer)){
                //如果该答案与用户已经做的答案相一致
                markRight(commitAnswer);
                setAllItemOnclick(false);
            }else{
                //如果答案不同
                for(String option : submittedAnswers){
                    // A wrong commit paints every submitted option as error and disables each one
                    // individually, leaving the rest clickable for another try. Submitted {A, C}
                    // with right answer B leaves B and D enabled.
                    switch (option){
                        case "A":
                            itemA.setErrorColor(colorA);
                            itemA.setEnabled(false);
                            break;
                        case "B":
                            itemB.setErrorColor(colorB);
                            itemB.setEnabled(false);
                            break;
                        case "C":
                            itemC.setErrorColor(colorC);
                            itemC.setEnabled(false);
                            break;
                        case "D":
                            itemD.setErrorColor(colorD);
                            itemD.setEnabled(false);
                            break;
                        default:break;
                    }
                }

                //已经提交了三个错误答案
                if(submittedAnswers.size() == 3){
                    // When a wrong commit brings submittedAnswers to three, the right answer is
                    // revealed as leak, all options are locked and the listener is asked to reset.
                    // For example, {A, C, D} with right answer B marks B.
                    showSingleAnswer(rightAnswers.get(0));
                    choiceListener.onReset();
                }
            }
        }
    }

    //显示讲解过的答案
    private void showAnalyzedAnswer() {


        //已提交的答案中包含正确答案
        if(submittedAnswers.contains(titleBean.getAnswers().get(0))){
            // If the right answer is among the submissions, it is marked right and every other
            // submission is marked error. Submitted {A, B} with right answer B marks B right and A
            // error.
            for(String option : submittedAnswers){
                //如果该答案与用户已经做的答案相一致
                if(option.equals(titleBean.getAnswers().get(0))){
                    markRight(option);
                }else{
                    markError(option);
                }
            }
        } else if(submittedAnswers.size() == 0){
            // With no submissions, only the right answer is shown, as leak.
            showSingleAnswer(titleBean.getAnswers().get(0));
        }else if(submittedAnswers.size() > 0 && submittedAnswers.size() < 3){
            //如果答案中包含标准答案
            if(submittedAnswers.contains(titleBean.getAnswers().get(0))){
                for(String option : submittedAnswers){
                    //如果该答案与用户已经做的答案相一致
                    if(titleBean.getAnswers().get(0).equals(option)){
                        markRight(option);
                    }else{
                        markError(option);
                    }
                }
            }else{

                //如果选错答案，先显示错误答案
                for(String option : submittedAnswers){
                    // Wrong submissions are painted as errors before the right answer is revealed.
                    markError(option);
                }
                // 在将正确答案显示出来
                showSingleAnswer(titleBean.getAnswers().get(0));
            }
        }else if(submittedAnswers.size() == 3){
            for(String option : submittedAnswers){
                markError(option);
            }
            showSingleAnswer(titleBean.getAnswers().get(0));
        }

        // All options end up disabled, whichever branch ran.
        setAllItemOnclick(false);

    }

    /**
     * Uses List.contains, so a duplicate in either list is simply marked again. For right [A, B]
     * and user [B, D], A is marked leak, B multiple-right and D multiple-error; an empty user list
     * marks every right answer as leak.
     */
    private void showMultipleAnalyzed(List<String> rightAnswers, List<String> userAnswers) {

        if(userAnswers.size() == 0){
            for(String rightItem : rightAnswers){
                markLeak(rightItem);
            }
        }else{
            for(String rightItem : rightAnswers){
                if(userAnswers.contains(rightItem)){
                    markMultipleRight(rightItem);
                }else{
                    markLeak(rightItem);
                }
            }

            for(String errorItem : userAnswers){
                if(!rightAnswers.contains(errorItem)){
                    markMultipleError(errorItem);
                }
            }
        }
        setAllItemOnclick(false);
    }

    /**
     * Reveals one option as leak and locks all four, so no further taps are handled.
     */
    private void showSingleAnswer(String option){
        markLeak(option);
        setAllItemOnclick(false);
    }

    /**
     * Clears only the in-progress selection; submittedAnswers, colors and enabled states are kept,
     * so the count of wrong commits survives.
     */
    public void resetSelection(){
        selectedA = false;
        selectedB = false;
        selectedC = false;
        selectedD = false;
        selectedAnswers.clear();
    }

    /**
     * Unlike resetOption, this also records the option in selectedAnswers and sets its flag, so
     * later taps treat it as selected; unknown letters are ignored.
     */
    private void selectOption(String option) {

        switch (option){
            case "A":
                itemA.setNormalBackground();
                selectedAnswers.add("A");
                selectedA = true;
                break;
            case "B":
                itemB.setNormalBackground();
                selectedAnswers.add("B");
                selectedB = true;
                break;
            case "C":
                itemC.setNormalBackground();
                selectedAnswers.add("C");
                selectedC = true;
                break;
            case "D":
                itemD.setNormalBackground();
                selectedAnswers.add("D");
                selectedD = true;
                break;
            default:break;
        }
    }

    //将某个答案显示为选中状态
    private void resetOption(String option) {

        switch (option){
            case "A":
                itemA.setNormalBackground();
                break;
            case "B":
                itemB.setNormalBackground();
                break;
            case "C":
                itemC.setNormalBackground();
                break;
            case "D":
                itemD.setNormalBackground();
                break;
            default:break;
        }
    }

    //为某个答案标记为正确
    private void markRight(String option) {
        // Each mark method maps a letter to its item and passes that item's stored option text.
        // Letters other than A to D are ignored, and a null letter throws NullPointerException
        // from the String switch.
        switch (option){
            case "A":
                itemA.setRightColor(colorA);
                break;
            case "B":
                itemB.setRightColor(colorB);
                break;
            case "C":
                itemC.setRightColor(colorC);
                break;
            case "D":
                itemD.setRightColor(colorD);
                break;
            default:break;
        }
    }

    private void markError(String option){
        switch (option){
            case "A":
                itemA.setErrorColor(colorA);
                break;
            case "B":
                itemB.setErrorColor(colorB);
                break;
            case "C":
                itemC.setErrorColor(colorC);
                break;
            case "D":
                itemD.setErrorColor(colorD);
                break;
            default:break;
        }
    }

    /**
     * Marks right answers the user did not pick, in both single and multiple choice.
     */
    private void markLeak(String option){
        switch (option){
            case "A":
                itemA.setMultipleItemLeakColor(colorA);
                break;
            case "B":
                itemB.setMultipleItemLeakColor(colorB);
                break;
            case "C":
                itemC.setMultipleItemLeakColor(colorC);
                break;
            case "D":
                itemD.setMultipleItemLeakColor(colorD);
                break;
            default:break;
        }
    }

    private void markMultipleRight(String option){
        switch (option){
            case "A":
                itemA.setMultipleItemRightColor(colorA);
                break;
            case "B":
                itemB.setMultipleItemRightColor(colorB);
                break;
            case "C":
                itemC.setMultipleItemRightColor(colorC);
                break;
            case "D":
                itemD.setMultipleItemRightColor(colorD);
                break;
            default:break;
        }
    }

    private void markMultipleError(String option){
        switch (option){
            case "A":
                itemA.setMultipleItemErrorColor(colorA);
                break;
            case "B":
                itemB.setMultipleItemErrorColor(colorB);
                break;
            case "C":
                itemC.setMultipleItemErrorColor(colorC);
                break;
            case "D":
                itemD.setMultipleItemErrorColor(colorD);
                break;
            default:break;
        }
    }

    /**
     * Repaints all four items in their default state; most render paths call it before marking, so
     * paint from an earlier question or try does not remain.
     */
    private void resetColors(){

        itemA.setDefaultColor(colorA);
        itemB.setDefaultColor(colorB);
        itemC.setDefaultColor(colorC);
        itemD.setDefaultColor(colorD);
    }

    /**
     * onSubmit fires on single-choice and true/false taps, onSelect on multiple-choice toggles,
     * and onReset when a wrong single-choice commit makes three. The set argument is the view's
     * own selectedAnswers, so after onSubmit returns it is emptied.
     */
    public interface ChoiceListener{
        void onReset();
        void onSubmit(HashSet<String> selectedAnswers);
        void onSelect(HashSet<String> selectedAnswers);
    }

    /**
     * Must be called before any tap. It must also come before setTitleBean for multiple choice in
     * doStatus -100 and for a third wrong single-choice commit, because those render paths call
     * the listener directly.
     */
    public void setChoiceListener2(ChoiceListener choiceListener){
        this.choiceListener = choiceListener;
    }
}
