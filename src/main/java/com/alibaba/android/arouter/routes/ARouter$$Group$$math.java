/*
 * Puts three activity routes of the math group into the router's route table. Two keys do not
 * match their class names, so callers must use the paths shown here.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.lormevio.math.activity.MathMainActivity;
import com.lormevio.math.activity.MessageCenterActivity;
import com.lormevio.math.activity.MessageDetailActivity;

import java.util.Map;

public class ARouter$$Group$$math implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // "/math/MainActivity" opens MathMainActivity; the stored path is its lowercase form
    // "/math/mainactivity".
    atlas.put("/math/MainActivity", RouteMeta.build(RouteType.ACTIVITY, MathMainActivity.class, "/math/mainactivity", "math", null, -1, Integer.MIN_VALUE));
    atlas.put("/math/MessageCenterActivity", RouteMeta.build(RouteType.ACTIVITY, MessageCenterActivity.class, "/math/messagecenteractivity", "math", null, -1, Integer.MIN_VALUE));
    // The key says MessageCenterDetailActivity but the class opened is MessageDetailActivity.
    atlas.put("/math/MessageCenterDetailActivity", RouteMeta.build(RouteType.ACTIVITY, MessageDetailActivity.class, "/math/messagecenterdetailactivity", "math", null, -1, Integer.MIN_VALUE));
  }
}
