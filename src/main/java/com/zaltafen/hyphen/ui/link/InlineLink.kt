/*
 * Renders the interactive layer for one link span: a pointer surface that follows the link on
 * Ctrl+Click and opens a menu on right click, plus an optional edit dialog. Clicks reported by
 * HyphenPointerSurface go to onPointer, which either opens the URL or stores the click offset and
 * shows the menu. Menu edit actions go either to a caller-supplied dialog, whose span is held in
 * local state, or to state.activeLinkForEditing when no dialog is configured. Saving the dialog
 * calls state.updateLink and then clears the held span.
 */
package com.zaltafen.hyphen.ui.link

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.TextRange
import com.zaltafen.hyphen.model.MarkupStyle
import com.zaltafen.hyphen.model.MarkupStyleRange
import com.zaltafen.hyphen.state.HyphenTextState
import com.zaltafen.hyphen.ui.internal.HyphenPointerSurface

/**
 * Inline link span component with interactive features: right-click dropdown, Ctrl+Click.
 */
@Composable
fun InlineLink(
    span: MarkupStyleRange,
    state: HyphenTextState,
    linkConfig: HyphenLinkConfig
) {
    // Spans whose style is not a Link render nothing and get no pointer handling.
    val linkStyle = span.style as? MarkupStyle.Link ?: return
    val uriHandler: UriHandler = LocalUriHandler.current

    var showMenu by remember { mutableStateOf(false) }
    var menuOffset by remember { mutableStateOf(Offset.Zero) }
    var spanForDialog by remember { mutableStateOf<MarkupStyleRange?>(null) }

    // Keyed on the link style, config and handler, so a changed URL or handler rebuilds the
    // lambda; blank URLs are ignored, and a configured onFollowLink replaces the platform URI
    // handler.
    val openUrl = remember(linkStyle, linkConfig, uriHandler) {
        {
            val rawUrl = linkStyle.url
            if (rawUrl.isNotBlank()) {
                if (linkConfig.onFollowLink != null) {
                    linkConfig.onFollowLink.invoke(rawUrl)
                } else {
                    uriHandler.openUri(rawUrl)
                }
            }
        }
    }

    // With a custom dialog the span is kept locally until that dialog closes; otherwise editing is
    // handed to the shared state object.
    val requestEdit = remember(state, linkConfig) {
        { targetSpan: MarkupStyleRange ->
            if (linkConfig.dialogContent != null) {
                spanForDialog = targetSpan
            } else {
                state.activeLinkForEditing = targetSpan
            }
        }
    }

    // Hovering a link does nothing.
    val onHover = remember { { _: Boolean -> } }

    // Right click opens the menu on a collapsed selection, Ctrl+Click follows the link
    val onPointer: (Boolean, Boolean, Offset) -> Boolean = remember(state, openUrl) {
        { isCtrl: Boolean, isRight: Boolean, offset: Offset ->
            if (isRight) {
                // The menu opens only on a collapsed selection; with a range selected the lambda
                // returns false and declines the event.
                if (state.selection.collapsed) {
                    val currentStart = state.selection.start
                    // Re-applies the caret at its current start, so a caret at 12 becomes
                    // TextRange(12).
                    state.textFieldState.edit {
                        selection = TextRange(currentStart)
                    }
                    // The stored offset positions the dropdown near the click.
                    menuOffset = offset
                    showMenu = true
                    true
                } else {
                    false
                }
            } else if (isCtrl) {
                openUrl()
                true
            } else {
                false
            }
        }
    }

    HyphenPointerSurface(
        span = span,
        onHoverChange = onHover,
        onInScope = onPointer,
        content = {
            if (showMenu) {
                if (linkConfig.dropdownContent != null) {
                    val onDismiss = remember { { showMenu = false } }
                    // The menu is closed before the edit request, so the menu and the dialog never
                    // show together.
                    val onEdit = remember(requestEdit) { { s: MarkupStyleRange -> showMenu = false; requestEdit(s) } }
                    linkConfig.dropdownContent.invoke(span, menuOffset, onDismiss, onEdit)
                } else {
                    val onDismiss = remember { { showMenu = false } }
                    val onOpen = remember(openUrl) { { showMenu = false; openUrl() } }
                    val onEdit = remember(requestEdit) { { s: MarkupStyleRange -> showMenu = false; requestEdit(s) } }
                    LinkDropdown(span, menuOffset, onDismiss, onOpen, onEdit)
                }
            }

            val dialogSpan = spanForDialog
            val dialogContent = linkConfig.dialogContent
            if (dialogSpan != null && dialogContent != null) {
                val onDismiss = remember { { spanForDialog = null } }
                // Keyed on dialogSpan, so saving always updates the span the dialog was opened
                // for.
                val onSave = remember(state, dialogSpan) {
                    { newText: String, newUrl: String ->
                        state.updateLink(dialogSpan, newText, newUrl)
                        spanForDialog = null
                    }
                }
                dialogContent.invoke(dialogSpan, onDismiss, onSave)
            }
        }
    )
}
