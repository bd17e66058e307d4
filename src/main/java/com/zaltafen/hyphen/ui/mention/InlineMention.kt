/*
 * Draws an interactive mention over its text span, turning pointer events from
 * HyphenPointerSurface into hover-card and dropdown state. Hover toggles isHovered, which a keyed
 * effect turns into showPopup after a delay. A right click on a collapsed selection stores the
 * pointer offset and opens the dropdown, and a left click passes the mention to the config
 * callback. The popup and dropdown are drawn inside the pointer surface's content.
 */
package com.zaltafen.hyphen.ui.mention

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerIcon
import com.zaltafen.hyphen.model.MarkupStyle
import com.zaltafen.hyphen.model.MarkupStyleRange
import com.zaltafen.hyphen.state.HyphenTextState
import com.zaltafen.hyphen.ui.internal.HyphenInlinePopup
import com.zaltafen.hyphen.ui.internal.HyphenPointerSurface
import kotlinx.coroutines.delay

/**
 * A mention rendered over its span in the text. Hovering shows the hover card
 * after a short delay, a left click reports the mention and a right click opens
 * the dropdown, if one is configured.
 */
@Composable
fun InlineMention(
    span: MarkupStyleRange,
    state: HyphenTextState,
    mentionConfig: HyphenMentionConfig,
) {
    // Spans whose style is not a Mention draw nothing; this return runs before any remember call.
    val mention = (span.style as? MarkupStyle.Mention) ?: return
    var isHovered by remember { mutableStateOf(false) }
    var showPopup by remember { mutableStateOf(false) }

    // The effect restarts whenever isHovered changes, so leaving within 400 ms cancels the pending
    // delay and the card never appears.
    LaunchedEffect(isHovered) {
        if (isHovered) {
            delay(400)
            showPopup = true
        } else showPopup = false
    }

    var menuOffset by remember { mutableStateOf(Offset.Zero) }
    var showMenu by remember { mutableStateOf(false) }

    val onHover = remember { { hovered: Boolean -> isHovered = hovered } }
    // Both branches act only while the selection is collapsed, so presses over a selected range
    // fall through to false. A right click returns true and a left click returns false.
    val onPointer = remember(state, mentionConfig, mention) {
        { isCtrl: Boolean, isRight: Boolean, offset: Offset ->
            when {
                // Right click
                isRight && state.selection.collapsed -> {
                    // This offset is later passed to dropdownContent as its position.
                    menuOffset = offset
                    showMenu = true
                    true
                }

                // Left click
                !isRight && state.selection.collapsed -> {
                    mentionConfig.onMentionClick(mention)
                    false
                }

                else -> false
            }
        }
    }

    HyphenPointerSurface(
        span = span,
        onHoverChange = onHover,
        onInScope = onPointer,
        cursor = PointerIcon.Hand,
    ) {
        if (showPopup) {
            HyphenInlinePopup {
                mentionConfig.hoverCardContent(mention)
            }
        }

        // Without dropdownContent, a right click still sets showMenu, but nothing is drawn.
        mentionConfig.dropdownContent?.let { dropdownContent ->
            if (showMenu) {
                // Resetting showMenu removes the dropdown on the next recomposition.
                val onDismiss = remember { { showMenu = false } }
                dropdownContent.invoke(
                    span,
                    menuOffset,
                    onDismiss
                )
            }
        }
    }
}
