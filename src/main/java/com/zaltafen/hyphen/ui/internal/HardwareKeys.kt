package com.zaltafen.hyphen.ui.internal

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.zaltafen.hyphen.model.MarkupStyle
import com.zaltafen.hyphen.state.HyphenTextState
import com.zaltafen.hyphen.ui.style.HyphenStyleConfig

/**
 * Ctrl (or Meta) + B toggles Bold and + I toggles Italic on the selection; returns whether the key
 * was handled.
 */
internal fun handleHardwareKeyEvent(keyEvent: KeyEvent, state: HyphenTextState, styleConfig: HyphenStyleConfig): Boolean {
    // Only key-down events count, so a key release cannot toggle the style a second time.
    if (keyEvent.type != KeyEventType.KeyDown || !(keyEvent.isCtrlPressed || keyEvent.isMetaPressed)) return false
    val style = when (keyEvent.key) {
        Key.B -> MarkupStyle.Bold
        Key.I -> MarkupStyle.Italic
        else -> return false
    }
    // On a collapsed selection toggleStyle changes nothing, yet the key is still reported as
    // handled.
    state.toggleStyle(style)
    return true
}
