/*
 * An empty view model that only inherits BasicViewModel's behavior.
 */
package com.lormevio.math.viewmodel;

import com.lormevio.lib_core.basic.BasicViewModel;

public class WebViewModel extends BasicViewModel{
}
