package com.lormevio.app_mine.other

/**
 * One shared key, so every reader and writer uses the same cache entry.
 */
object PersonPortraitCacheKey {
    val portraitCacheKey:String = "CACHE_PERSON_PORTRAIT"
}
