package com.zaltafen.hyphen.ui.internal

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard
import androidx.compose.ui.platform.LocalClipboard
import com.zaltafen.hyphen.state.HyphenTextState
import java.awt.datatransfer.StringSelection

/**
 * Wraps the platform clipboard: copy and cut put the markdown of the selection of [state] on it,
 * paste reads it as it is, and input processing turns the markdown into spans. A desktop clip
 * entry holds no [label].
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun rememberMarkdownClipboard(state: HyphenTextState, label: String): Clipboard {
    val platform = LocalClipboard.current
    return remember(state, platform) {
        object : Clipboard {
            override suspend fun getClipEntry(): ClipEntry? = platform.getClipEntry()

            override suspend fun setClipEntry(clipEntry: ClipEntry?) {
                platform.setClipEntry(clipEntry?.let { ClipEntry(StringSelection(state.toMarkdown(state.selection))) })
            }
        }
    }
}
