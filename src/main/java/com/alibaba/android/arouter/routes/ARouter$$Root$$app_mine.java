package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * Indexes the "mine" group. The key must equal that group's group string.
 */
public class ARouter$$Root$$app_mine implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("mine", ARouter$$Group$$mine.class);
  }
}
