/*
 * Adds nothing to BasicViewModel; declares no fields or methods.
 */
package com.lormevio.app_exercises.viewmodel;

import com.lormevio.lib_core.basic.BasicViewModel;

public class ExercisesRecordViewmModel extends BasicViewModel {
}
