/*
 * Static helpers for lesson screens. Some walk the user guide tree from version to grade to
 * chapter, or find a list position for a selected entry. Another turns a practice count into a
 * display string with ten-thousand or million units. saveLessonRecords writes lesson progress into
 * two Room databases. The rest derive sizes from the screen width, and they build on each other:
 * getContentWidth feeds getScaledHeight and getTextMaxWidth, and getTextMaxWidth bounds
 * truncateText.
 */
package com.lormevio.math.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

import com.lormevio.app_exercises.bean.KnowledgeDbBean;
import com.lormevio.app_exercises.room.ExerciseDatabase;
import com.lormevio.app_exercises.room.KnowledgeDao;
import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.bean.PositionConfig;
import com.lormevio.lib_core.bean.UserGuideTree;
import com.lormevio.lib_core.model.User;
import com.lormevio.lib_core.model.UserState;
import com.lormevio.lib_core.video.room.VideoDatabase;
import com.lormevio.lib_core.video.room.VideoDao;
import com.lormevio.lib_core.video.room.VideoDownBean;
import com.lormevio.math.R;
import com.lormevio.math.bean.KnowledgeSummary;

import io.reactivex.functions.Consumer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class LessonUtils {

    /**
     * Returns the first version whose versionId matches, or null when the tree, its list or a
     * match is missing. findGrade and findChapter follow the same pattern and accept null, so the
     * three calls can be chained and a miss at any level becomes null at the end.
     */
    public static UserGuideTree.GuideVersion findVersion(UserGuideTree tree, int versionId) {
        if (tree == null) {
            return null;
        } else if (tree.userGuideDataTree == null) {
            return null;
        } else if (tree.userGuideDataTree.size() > 0) {
            for (int i = 0; i < tree.userGuideDataTree.size(); i++) {
                if (tree.userGuideDataTree.get(i).versionId == versionId) {
                    return tree.userGuideDataTree.get(i);
                }
            }
            return null;
        } else {
            return null;
        }
    }

    public static UserGuideTree.GuideGrade findGrade(UserGuideTree.GuideVersion guideVersion, int gradeId) {
        if (guideVersion == null) {
            return null;
        } else if (guideVersion.gradeList == null) {
            return null;
        } else if (guideVersion.gradeList.size() > 0) {
            for (int i = 0; i < guideVersion.gradeList.size(); i++) {
                if (guideVersion.gradeList.get(i).gradeId == gradeId) {
                    return guideVersion.gradeList.get(i);
                }
            }
            return null;
        } else {
            return null;
        }
    }

    public static UserGuideTree.GuideChapter findChapter(UserGuideTree.GuideGrade guideGrade, int chapterId) {
        if (guideGrade == null) {
            return null;
        } else if (guideGrade.chapterList == null) {
            return null;
        } else if (guideGrade.chapterList.size() > 0) {
            for (int i = 0; i < guideGrade.chapterList.size(); i++) {
                if (guideGrade.chapterList.get(i).chapterId == chapterId) {
                    return guideGrade.chapterList.get(i);
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Picks the display form by the character length of count, and a minus sign counts toward that
     * length. Under five characters the number goes into the template as is, so 1234 gives the
     * template filled with "1234". Eight or more characters skip the template and return only the
     * bare digits.
     */
    @SuppressLint("StringFormatMatches")
    public static String formatCount(Context context, long count) {
        String number = String.valueOf(count);
        String value = number;
        if (number.length() < 5) {
            value = context.getString(R.string.finish_practice_d, number);
        }
        // Five digits are shown in ten-thousands with two decimals, rounded half up on the exact
        // binary value of the double quotient. 12345 becomes 1.2345 and then 1.23; 99999 rounds to
        // 10.00.
        if (number.length() == 5) {
            //转化成小数
            BigDecimal data1 = new BigDecimal((double) count / 10000.00);
            //保留2两位小数 且四舍五入
            BigDecimal data2 = data1.setScale(2, BigDecimal.ROUND_HALF_UP);
            //保留2两位小数 显示数据
            DecimalFormat decimalFormat = new DecimalFormat("#.00");
            value = context.getString(R.string.finish_practice_d, new StringBuilder(decimalFormat.format(data2)).append(context.getString(R.string.ten_thousand)).toString());
        }
        // Six digits use integer division, so they truncate with no decimals: 123456 gives 12
        // followed by the ten-thousand string.
        if (number.length() == 6) {
            value = context.getString(R.string.finish_practice_d, new StringBuilder().append((int) (count / 10000)).append(context.getString(R.string.ten_thousand)).toString());
        }

        // Seven digits are shown in millions the same way as the five-digit case: 1234567 becomes
        // 1.234567, rounded to 1.23, then the million string.
        if (number.length() == 7) {
            //转化成小数
            BigDecimal data1 = new BigDecimal((double) count / 1000000.00);
            //保留2两位小数 且四舍五入
            BigDecimal data2 = data1.setScale(2, BigDecimal.ROUND_HALF_UP);
            //保留2两位小数 显示数据
            DecimalFormat decimalFormat = new DecimalFormat("#.00");
            value = context.getString(R.string.finish_practice_d, new StringBuilder(decimalFormat.format(data2)).append(context.getString(R.string.million)).toString());
        }
        return value;
    }

    /**
     * A null list writes nothing. Otherwise it builds progress rows and download rows from the
     * entries and inserts each batch with a single DAO call.
     */
    public static void saveLessonRecords(ArrayList<KnowledgeSummary.KnowledgeEntry> mKnowledgeList, String curClass, String curGrade, String curChapter, String curLessonId) throws SQLException {

        if (mKnowledgeList != null) {

            // "0" stays as the user id when no non-null user state is delivered.
            AtomicReference<String> userId = new AtomicReference<>("0");
            // The subscription is disposed at once, so only a value emitted synchronously during
            // subscribe reaches the consumer. The filter drops null states before the cast to
            // User.
            AppInitializer.getInstance().getComponent().environment().currentUserType().observe().filter(UserState::isNotNull).map(TypeCastFunction.forType(User.class)).subscribe(new Consumer<User>() {
                @Override
                public void accept(User user) throws Exception {
                    userId.set(user.getUserId());
                }
            }).dispose();

            KnowledgeDao knowledgeDao = ExerciseDatabase.getInstance(AppInitializer.getInstance().getApplication()).getKnowledgeDao();
            VideoDao mVideoDao = VideoDatabase.getInstance(AppInitializer.getInstance().getApplication()).videoDao();
            ArrayList<KnowledgeDbBean> knowledgeDbBeans = new ArrayList<>();
            ArrayList<VideoDownBean> videoDownBeans = new ArrayList<>();
            for (int i = 0; i < mKnowledgeList.size(); i++) {
                // Only entries with both statuses equal to 1 get a knowledge row. Integer.parseInt
                // throws NumberFormatException on a non-numeric knowledgeId, which ends the method
                // before either insert runs.
                if (mKnowledgeList.get(i) != null && mKnowledgeList.get(i).makeSubjectStatus == 1 && mKnowledgeList.get(i).playStatus == 1) {
                    KnowledgeDbBean knowledgeDbBean = new KnowledgeDbBean();
                    knowledgeDbBean.setUserId(userId.get());
                    knowledgeDbBean.setExamStatus(mKnowledgeList.get(i).makeSubjectStatus);
                    knowledgeDbBean.setKnowledgeId(Integer.parseInt(mKnowledgeList.get(i).knowledgeId));
                    knowledgeDbBean.setPlayStatus(mKnowledgeList.get(i).playStatus);
                    knowledgeDbBean.setProgress(mKnowledgeList.get(i).progress);
                    knowledgeDbBean.setVedioId(mKnowledgeList.get(i).vedioId);
                    knowledgeDbBean.setPlayTime(mKnowledgeList.get(i).playTime);
                    knowledgeDbBeans.add(knowledgeDbBean);
                }

                // Every non-null entry gets a video row, whatever its statuses, tagged with the
                // class, grade, chapter and lesson passed in.
                if (mKnowledgeList.get(i) != null) {
                    VideoDownBean videoDownBean = new VideoDownBean();
                    videoDownBean.setVideoId(mKnowledgeList.get(i).vedioId);
                    videoDownBean.setKnowledgeId(mKnowledgeList.get(i).knowledgeId);
                    // Plain string concatenation, so a null prefix or path becomes the text "null"
                    // inside the url.
                    videoDownBean.setImageUrl(mKnowledgeList.get(i).picPrefix + mKnowledgeList.get(i).imageUrl);
                    videoDownBean.setKnowedgeName(mKnowledgeList.get(i).knowedgeName);
                    videoDownBean.setCurChapter(curChapter);
                    videoDownBean.setCurClass(curClass);
                    videoDownBean.setCurGrade(curGrade);
                    videoDownBean.setCurLessonId(curLessonId);
                    videoDownBean.setPlayTime(mKnowledgeList.get(i).playTime);
                    videoDownBean.setProgress(mKnowledgeList.get(i).progress);
                    videoDownBeans.add(videoDownBean);
                }
            }
            // Empty batches are skipped so the DAO is never called with an empty array.
            if (knowledgeDbBeans.size() > 0) {
                knowledgeDao.insert(knowledgeDbBeans.toArray(new KnowledgeDbBean[knowledgeDbBeans.size()]));
            }
            if (videoDownBeans.size() > 0) {
                mVideoDao.insertAll(videoDownBeans.toArray(new VideoDownBean[videoDownBeans.size()]));
            }
        }
    }

    /**
     * 计算缩放
     **/
    public static double getAspectRatio(Drawable drawable) {
        // Height over width, so a drawable 100 high and 200 wide gives 0.5. Drawables without an
        // intrinsic size report -1, and a width of 0 gives infinity or NaN.
        return (double) drawable.getIntrinsicHeight() / (double) drawable.getIntrinsicWidth();
    }

    /**
     * 获取内容的宽度
     **/
    public static int getContentWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Screen width minus the height_20 margin on both sides: a 1080 px screen with a 40 px
        // dimension gives 1000.
        return dm.widthPixels - context.getResources().getDimensionPixelSize(R.dimen.height_20) * 2;
    }

    public static int getScaledHeight(Drawable drawable, Context context) {

        // Keeps the drawable's proportions at content width: 1000 px wide times a ratio of 0.5
        // gives 500, and the cast truncates any fraction.
        return (int) ((double) getContentWidth(context)
                * LessonUtils.getAspectRatio(drawable));
    }

    /**
     * 获取文本的最大的宽度
     **/
    public static double getTextMaxWidth(Context context) {
        // 1000 px of content width allows 600 px of text.
        return getContentWidth(context) * 0.6;
    }

    /**
     * Returns the longest prefix of source whose summed per-character widths, measured with the
     * TextView's paint, stay within getTextMaxWidth. A null source gives an empty string.
     */
    public static String truncateText(Context context, String source, TextView textView) {
        StringBuilder sb = new StringBuilder();
        if (source != null) {
            float len = 0;
            String tmp = null;
            double maxWidth = getTextMaxWidth(context);
            for (int i = 0; i < source.length(); i++) {
                tmp = source.substring(i, i + 1);
                float mWidth = textView.getPaint().measureText(tmp);
                len = len + mWidth;
                // At a 600 px limit with 40 px characters, 15 characters fit exactly and the 16th
                // brings the total to 640, so the first 15 are returned.
                if (len > maxWidth) {
                    return sb.toString();
                }

                sb.append(tmp);
            }
        }
        return sb.toString();
    }

    public static String readAssetText(Context context, String fileName) {
        StringBuilder body = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        // try-with-resources closes the reader and the asset stream on both success and failure.
        try (BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(
                            assetManager.open(fileName)
                    ))) {
            String nextLine;
            while ((nextLine = bufferedReader.readLine()) != null) {
                // readLine strips line terminators and nothing is added back, so all lines run
                // together into one string.
                body.append(nextLine);
            }
        } catch (IOException e) {
            // On a read failure any text already read is discarded, so the method returns an empty
            // string rather than part of the file.
            body.delete(0, body.length());
            e.printStackTrace();
        }
        return body.toString().trim();
    }

    /**
     * Returns the position of the first entry with the same versionId, or 0 when mData is null or
     * nothing matches, so a miss looks the same as a match at the first position. guideVersion is
     * read on each iteration, so it must be non-null whenever mData has entries.
     */
    public static int indexOfVersion(UserGuideTree.GuideVersion guideVersion, ArrayList<UserGuideTree.GuideVersion> mData) {
        int index = 0;
        if (mData != null) {
            for (int i = 0; i < mData.size(); i++) {
                if (guideVersion.versionId == mData.get(i).versionId) {
                    index = i;
                    break;
                }
            }
        }
        return index;

    }

    /**
     * Same rule as indexOfVersion, matched by gradeId, except that a null gradeEntry also gives 0.
     */
    public static int indexOfGrade(UserGuideTree.GuideGrade gradeEntry, ArrayList<UserGuideTree.GuideGrade> mData) {
        int index = 0;
        if (gradeEntry != null && mData != null) {
            for (int i = 0; i < mData.size(); i++) {
                if (gradeEntry.gradeId == mData.get(i).gradeId) {
                    index = i;
                    break;
                }
            }
        }
        return index;

    }


    /**
     * Same rule as indexOfGrade, matched by chapterId.
     */
    public static int indexOfChapter(UserGuideTree.GuideChapter chapterList, ArrayList<UserGuideTree.GuideChapter> mData) {
        int index = 0;
        if (chapterList != null && mData != null) {
            for (int i = 0; i < mData.size(); i++) {
                if (chapterList.chapterId == mData.get(i).chapterId) {
                    index = i;
                    break;
                }
            }
        }
        return index;

    }


    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's status bar dimension by name; getIdentifier returns 0 when it is
        // missing.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        if (result == 0) {
            // Falls back to 20 dp rounded up: at density 2.75 this gives 55 px.
            result = (int) Math.ceil(20 * context.getResources().getDisplayMetrics().density);
        }
        return result;
    }

    public static String getItemKey(PositionConfig.PositionConfigItem entry) {
        // url, urlType and pic joined with no separator: "a", "1" and "p.png" give "a1p.png"; null
        // fields appear as "null".
        return entry.url + entry.urlType + entry.pic;
    }
}
