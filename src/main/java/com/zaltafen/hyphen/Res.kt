/*
 * Declares the root object whose empty nested objects act as receivers for resource extension
 * properties. It also adds helpers that resolve a relative path against this package's resource
 * directory.
 */
package com.zaltafen.hyphen

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.readResourceBytes
import org.jetbrains.compose.resources.getResourceUri

@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
public object Res {
  public object array

  public object drawable

  public object font

  /**
   * The path is appended directly with no separator. "drawable/link_24dp.xml" reads
   * composeResources/com.zaltafen.hyphen/drawable/link_24dp.xml.
   */
  public suspend fun readBytes(path: String): ByteArray =
    readResourceBytes("composeResources/com.zaltafen.hyphen/" + path)

  /**
   * Uses the same prefix as readBytes, so a path gives the URI of the file readBytes would load,
   * without suspending.
   */
  public fun getUri(path: String): String =
    getResourceUri("composeResources/com.zaltafen.hyphen/" + path)

  public object plurals

  public object string
}
