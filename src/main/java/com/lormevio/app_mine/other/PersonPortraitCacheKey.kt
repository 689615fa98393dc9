package com.lormevio.app_mine.other

/**
 * One shared key, so every reader and writer uses the same cache entry. Lower case: DiskLruCache
 * takes only keys of [a-z0-9_-]{1,64}, and the ids appended to it are digits.
 */
object PersonPortraitCacheKey {
    val portraitCacheKey:String = "cache_person_portrait"
}
