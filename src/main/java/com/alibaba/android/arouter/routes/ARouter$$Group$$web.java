/*
 * Puts the single route of the web group into the router's route table, opening WebViewActivity
 * from the math package.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.lormevio.math.activity.WebViewActivity;

import java.util.Map;

public class ARouter$$Group$$web implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The path has three segments, yet the group is still taken from the first one, "web", not
    // "normal".
    atlas.put("/web/normal/WebViewActivity", RouteMeta.build(RouteType.ACTIVITY, WebViewActivity.class, "/web/normal/webviewactivity", "web", null, -1, Integer.MIN_VALUE));
  }
}
