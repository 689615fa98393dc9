/*
 * Puts the six activity routes of the exercises group into the route table the router hands in,
 * keyed by the path callers navigate with. Each value names the activity class, a lowercase copy
 * of the path and the group "exercises", plus three trailing arguments that are identical in every
 * entry.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.lormevio.app_exercises.CollectActviity;
import com.lormevio.app_exercises.ExercisesActivity;
import com.lormevio.app_exercises.ExercisesProblemActivity;
import com.lormevio.app_exercises.ExercisesRecordActivity;
import com.lormevio.app_exercises.FaultRecordActivity;
import com.lormevio.app_exercises.SummaryPageActivity;

import java.util.Map;

public class ARouter$$Group$$exercises implements IRouteGroup {
  /**
   * Map.put replaces a value stored under the same key, so calling this again leaves the same six
   * entries rather than adding duplicates.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key keeps mixed casing while the stored path is lowercased; Map lookups are
    // case-sensitive, so a caller must match the key exactly.
    atlas.put("/exercises/CollectActviity", RouteMeta.build(RouteType.ACTIVITY, CollectActviity.class, "/exercises/collectactviity", "exercises", null, -1, Integer.MIN_VALUE));
    atlas.put("/exercises/ExercisesActivity", RouteMeta.build(RouteType.ACTIVITY, ExercisesActivity.class, "/exercises/exercisesactivity", "exercises", null, -1, Integer.MIN_VALUE));
    atlas.put("/exercises/ExercisesProblemActivity", RouteMeta.build(RouteType.ACTIVITY, ExercisesProblemActivity.class, "/exercises/exercisesproblemactivity", "exercises", null, -1, Integer.MIN_VALUE));
    atlas.put("/exercises/ExercisesRecordActivity", RouteMeta.build(RouteType.ACTIVITY, ExercisesRecordActivity.class, "/exercises/exercisesrecordactivity", "exercises", null, -1, Integer.MIN_VALUE));
    atlas.put("/exercises/FaultRecordActivity", RouteMeta.build(RouteType.ACTIVITY, FaultRecordActivity.class, "/exercises/faultrecordactivity", "exercises", null, -1, Integer.MIN_VALUE));
    atlas.put("/exercises/SummaryPageActivity", RouteMeta.build(RouteType.ACTIVITY, SummaryPageActivity.class, "/exercises/summarypageactivity", "exercises", null, -1, Integer.MIN_VALUE));
  }
}
