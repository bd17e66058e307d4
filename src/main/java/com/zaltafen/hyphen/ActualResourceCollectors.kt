/*
 * Builds maps from resource name to resource as lazy extension properties on Res. Only the
 * drawable map gets entries, filled on first access by passing a fresh map to
 * _collectCommonMainDrawable0Resources. The string, string-array, plural and font maps stay empty.
 */
package com.zaltafen.hyphen

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

@OptIn(InternalResourceApi::class)
public val Res.allDrawableResources: Map<String, DrawableResource> by lazy {
    // LinkedHashMap keeps insertion order, so iterating the map follows the order of the put
    // calls, starting with edit_square_24dp.
    val map = LinkedHashMap<String, DrawableResource>()
    _collectCommonMainDrawable0Resources(map)
    map
}

/**
 * Typed as a read-only Map and never filled, so this is always empty.
 */
public val Res.allStringResources: Map<String, StringResource> by lazy {
    LinkedHashMap<String, StringResource>()
}

public val Res.allStringArrayResources: Map<String, StringArrayResource> by lazy {
    LinkedHashMap<String, StringArrayResource>()
}

public val Res.allPluralStringResources: Map<String, PluralStringResource> by lazy {
    LinkedHashMap<String, PluralStringResource>()
}

public val Res.allFontResources: Map<String, FontResource> by lazy {
    LinkedHashMap<String, FontResource>()
}
