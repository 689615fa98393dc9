/*
 * Puts twelve activity routes of the login group into the router's route table. In several entries
 * the key's last segment differs from the class that opens, so the key alone decides which screen
 * a path reaches. Each value names the target class, a lowercased path and the group "login", plus
 * three trailing arguments shared by every entry.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.lormevio.app_login.activity.CheckUserInfoActivity;
import com.lormevio.app_login.activity.ClassSelectActivity;
import com.lormevio.app_login.activity.ForgetPwdActivity;
import com.lormevio.app_login.activity.LoginActivity;
import com.lormevio.app_login.activity.ReSetUserPwdActivity;
import com.lormevio.app_login.activity.RegCheckPhoneActivity;
import com.lormevio.app_login.activity.SelectRoleActivity;
import com.lormevio.app_login.activity.SetUserPwdActivity;
import com.lormevio.app_login.activity.thrid_auth.AuthLoginActivity;
import com.lormevio.app_login.activity.thrid_auth.AuthLoginCheckPhoneStatusActivity;
import com.lormevio.app_login.activity.thrid_auth.AuthRegThirdMainActivity;
import com.lormevio.app_login.activity.thrid_auth.DuiaLoginMainActivity;

import java.util.Map;

public class ARouter$$Group$$login implements IRouteGroup {
  /**
   * Every key starts with "/login/", matching the group argument "login" passed in each entry; a
   * new route must keep both consistent.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/login/AuthLoginActivity", RouteMeta.build(RouteType.ACTIVITY, AuthLoginActivity.class, "/login/authloginactivity", "login", null, -1, Integer.MIN_VALUE));
    atlas.put("/login/AuthLoginCheckPhoneActivity", RouteMeta.build(RouteType.ACTIVITY, AuthLoginCheckPhoneStatusActivity.class, "/login/authlogincheckphoneactivity", "login", null, -1, Integer.MIN_VALUE));
    atlas.put("/login/ClassSelectActivity", RouteMeta.build(RouteType.ACTIVITY, ClassSelectActivity.class, "/login/classselectactivity", "login", null, -1, Integer.MIN_VALUE));
    atlas.put("/login/ForgetPwdActivity", RouteMeta.build(RouteType.ACTIVITY, ForgetPwdActivity.class, "/login/forgetpwdactivity", "login", null, -1, Integer.MIN_VALUE));
    // The key "/login/LoginActivity" opens CheckUserInfoActivity, not LoginActivity, so code
    // navigating to this path lands on that class.
    atlas.put("/login/LoginActivity", RouteMeta.build(RouteType.ACTIVITY, CheckUserInfoActivity.class, "/login/loginactivity", "login", null, -1, Integer.MIN_VALUE));
    // LoginActivity itself is reached through "/login/LoginMainActivity"; changing either key
    // moves callers to a different screen.
    atlas.put("/login/LoginMainActivity", RouteMeta.build(RouteType.ACTIVITY, LoginActivity.class, "/login/loginmainactivity", "login", null, -1, Integer.MIN_VALUE));
    atlas.put("/login/ReSetUserPwdActivity", RouteMeta.build(RouteType.ACTIVITY, ReSetUserPwdActivity.class, "/login/resetuserpwdactivity", "login", null, -1, Integer.MIN_VALUE));
    // "/login/RegAuthCheckSecurityCode" opens AuthRegThirdMainActivity, so the key and the class
    // name share no words; search by path, not class name, when tracing this flow.
    atlas.put("/login/RegAuthCheckSecurityCode", RouteMeta.build(RouteType.ACTIVITY, AuthRegThirdMainActivity.class, "/login/regauthchecksecuritycode", "login", null, -1, Integer.MIN_VALUE));
    // "/login/RegCheckSecurityCodeNormal" opens RegCheckPhoneActivity, the non-third-party
    // counterpart of the entry above.
    atlas.put("/login/RegCheckSecurityCodeNormal", RouteMeta.build(RouteType.ACTIVITY, RegCheckPhoneActivity.class, "/login/regchecksecuritycodenormal", "login", null, -1, Integer.MIN_VALUE));
    atlas.put("/login/SelectRoleActivity", RouteMeta.build(RouteType.ACTIVITY, SelectRoleActivity.class, "/login/selectroleactivity", "login", null, -1, Integer.MIN_VALUE));
    atlas.put("/login/SetUserPwdActivity", RouteMeta.build(RouteType.ACTIVITY, SetUserPwdActivity.class, "/login/setuserpwdactivity", "login", null, -1, Integer.MIN_VALUE));
    atlas.put("/login/ThirdLoginCheckPhoneActivity", RouteMeta.build(RouteType.ACTIVITY, DuiaLoginMainActivity.class, "/login/thirdlogincheckphoneactivity", "login", null, -1, Integer.MIN_VALUE));
  }
}
