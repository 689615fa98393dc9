/*
 * Adds no state or behaviour beyond what BasicViewModel provides.
 */
package com.lormevio.math.viewmodel;

import com.lormevio.lib_core.basic.BasicViewModel;

public class MessageDetailViewModel extends BasicViewModel {

}
