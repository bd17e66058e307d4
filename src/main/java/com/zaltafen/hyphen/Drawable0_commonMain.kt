/*
 * Declares four drawable resources as lazy extension properties on Res.drawable and registers them
 * by name. Each property builds one DrawableResource whose id is "drawable:" plus its name. Its
 * single ResourceItem has an empty qualifier set and points at an XML file under the MD prefix.
 * The lazy delegates build each object once and share it, so the collector map and direct reads
 * return the same instance.
 */
package com.zaltafen.hyphen

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem

/**
 * Ends with a slash, so each item path appends "drawable/<name>.xml" directly. It matches the
 * prefix Res uses in readBytes and getUri.
 */
private const val MD: String = "composeResources/com.zaltafen.hyphen/"

@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
@delegate:ResourceContentHash(-322999941)
internal val Res.drawable.edit_square_24dp: DrawableResource by lazy {
      DrawableResource(
        id = "drawable:edit_square_24dp",
        items = setOf(
          ResourceItem(setOf(), "${MD}drawable/edit_square_24dp.xml", -1, -1),
        )
      )
  }

@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
@delegate:ResourceContentHash(-853736096)
internal val Res.drawable.link_24dp: DrawableResource by lazy {
      DrawableResource(
        id = "drawable:link_24dp",
        items = setOf(
          ResourceItem(setOf(), "${MD}drawable/link_24dp.xml", -1, -1),
        )
      )
  }

@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
@delegate:ResourceContentHash(-1976349453)
internal val Res.drawable.link_off_24dp: DrawableResource by lazy {
      DrawableResource(
        id = "drawable:link_off_24dp",
        items = setOf(
          ResourceItem(setOf(), "${MD}drawable/link_off_24dp.xml", -1, -1),
        )
      )
  }

@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
@delegate:ResourceContentHash(940498426)
internal val Res.drawable.open_in_new_24dp: DrawableResource by lazy {
      DrawableResource(
        id = "drawable:open_in_new_24dp",
        items = setOf(
          ResourceItem(setOf(), "${MD}drawable/open_in_new_24dp.xml", -1, -1),
        )
      )
  }

@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  map.put("edit_square_24dp", Res.drawable.edit_square_24dp)
  map.put("link_24dp", Res.drawable.link_24dp)
  map.put("link_off_24dp", Res.drawable.link_off_24dp)
  map.put("open_in_new_24dp", Res.drawable.open_in_new_24dp)
}
