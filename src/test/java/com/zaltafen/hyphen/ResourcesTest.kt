/*
 * Checks that the generated resource index lists exactly four drawables, and that each one is
 * vector XML and lays out at 24 by 24 dp when shown as an Image.
 */
package com.zaltafen.hyphen

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertHeightIsEqualTo
import androidx.compose.ui.test.assertWidthIsEqualTo
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.v2.runComposeUiTest
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.painterResource
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class ResourcesTest {
    @Test
    fun everyDrawableLoads() = runComposeUiTest {
        val drawables = Res.allDrawableResources
        // Adding or removing a drawable without updating this set makes the test fail here.
        assertEquals(setOf("edit_square_24dp", "link_24dp", "link_off_24dp", "open_in_new_24dp"), drawables.keys)
        setContent { Row { drawables.forEach { (name, drawable) -> Image(painterResource(drawable), name) } } }
        for (name in drawables.keys) {
            // readBytes suspends, so runBlocking waits for it. The path is drawable/ plus the key
            // plus .xml, so each key must match its file name.
            assertTrue(runBlocking { Res.readBytes("drawable/$name.xml") }.decodeToString().startsWith("<vector"))
            onNodeWithContentDescription(name).assertWidthIsEqualTo(24.dp).assertHeightIsEqualTo(24.dp)
        }
    }
}
