package com.zaltafen.hyphen.ui

import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.platform.Clipboard

/**
 * Raw platform [Clipboard] made available to the editor; `null` when nothing has been provided.
 */
val LocalHyphenRawClipboard =
    compositionLocalOf<Clipboard?> { null }
