/*
 * Builds the ordered list of pages for a host screen from position config items. Each item is
 * matched against a fixed order of rules. Three built-in codes with the internal link type give
 * native fragments. Any non-empty url with the external type gives a WebFragment that loads that
 * url. An item named "test" gives a TestFragment. Items that match no rule add nothing, so the
 * result can be shorter than the config, and list positions then no longer line up with config
 * positions.
 */
package com.lormevio.math.factory;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lormevio.app_grow.GrowFragment;
import com.lormevio.app_mine.PersonFragment;
import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.bean.PositionConfig;
import com.lormevio.math.R;
import com.lormevio.math.fragment.PracticeFragment;
import com.lormevio.math.fragment.TestFragment;
import com.lormevio.math.fragment.WebFragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentFactory {
    public static String nativeUrlType = "0";//代表内链
    public static String webUrlType = "1";//代表外链

    /**
     * The argument must be non-null. Rules are checked in the order written, and the first match
     * wins through continue, so an item holding a built-in code with urlType "1" becomes a
     * WebFragment for that code.
     */
    public static List<Fragment> createFragments(ArrayList<PositionConfig.PositionConfigItem> mPositionConfig) {
        List<Fragment> list = new ArrayList<>();
        for (int i = 0; i < mPositionConfig.size(); i++) {
            if (AppInitializer.getInstance().getApplication().getString(R.string.string_practice_code).equals(mPositionConfig.get(i).url) && nativeUrlType.equals(mPositionConfig.get(i).urlType)) {
                list.add(PracticeFragment.newInstance((Bundle) null));
                continue;
            }

            if (AppInitializer.getInstance().getApplication().getString(R.string.string_grow_code).equals(mPositionConfig.get(i).url) && nativeUrlType.equals(mPositionConfig.get(i).urlType)) {
                list.add(GrowFragment.Companion.newInstance(AppInitializer.getInstance().getApplication().getString(R.string.string_grow_code)));
                continue;
            }

            if (AppInitializer.getInstance().getApplication().getString(R.string.string_mime_code).equals(mPositionConfig.get(i).url) && nativeUrlType.equals(mPositionConfig.get(i).urlType)) {
                list.add(PersonFragment.Companion.newInstance(""));
                continue;
            }

            if (!TextUtils.isEmpty(mPositionConfig.get(i).url) && webUrlType.equals(mPositionConfig.get(i).urlType)) {
                WebFragment webFragment = new WebFragment();
                // WebFragment reads url when its view is built, so it has to be set here before
                // the fragment is attached.
                webFragment.url = mPositionConfig.get(i).url;
                list.add(webFragment);
                continue;
            }

            // This check looks only at the name, so it applies to any item no earlier rule took,
            // whatever its urlType.
            if("test".equals(mPositionConfig.get(i).name)){
                list.add(new TestFragment());
            }
        }
        return list;
    }

}
