/*
 * Maps group names to the classes that load their routes, here math and web.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$app implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // Only the group class is registered, so its routes are added when its loadInto is called.
    routes.put("math", ARouter$$Group$$math.class);
    routes.put("web", ARouter$$Group$$web.class);
  }
}
