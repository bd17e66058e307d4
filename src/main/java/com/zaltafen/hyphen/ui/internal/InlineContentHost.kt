/*
 * Lays the interactive parts of the editor over the text field. Both the overlay boxes and the
 * suggestion popup are placed from the latest TextLayoutResult and shifted up by the scroll. Their
 * content comes from the spans and trigger query of HyphenTextState. The field is composed first,
 * so the overlays sit above it.
 */
package com.zaltafen.hyphen.ui.internal

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.IntOffset
import com.zaltafen.hyphen.model.MarkupStyle
import com.zaltafen.hyphen.model.TriggerState
import com.zaltafen.hyphen.state.HyphenTextState
import com.zaltafen.hyphen.ui.checkbox.InlineCheckbox
import com.zaltafen.hyphen.ui.link.HyphenLinkConfig
import com.zaltafen.hyphen.ui.link.InlineLink
import com.zaltafen.hyphen.ui.mention.HyphenMentionConfig
import com.zaltafen.hyphen.ui.mention.InlineMention
import kotlin.math.roundToInt

/**
 * Holds the text field [content] and, over it, a Box at the bounds of each link, mention and
 * checkbox, less the scroll, with the part that handles it. While focused with an `@` trigger
 * active, shows [triggerPopup] at the cursor, if [showDefaultSuggestionsPopup].
 */
@Composable
internal fun InlineContentHost(
    state: HyphenTextState,
    getTextLayoutResult: () -> TextLayoutResult?,
    scrollState: ScrollState,
    linkConfig: HyphenLinkConfig,
    mentionConfig: HyphenMentionConfig,
    triggerPopup: @Composable (TriggerState) -> Unit,
    showDefaultSuggestionsPopup: Boolean,
    textStyle: TextStyle,
    modifier: Modifier,
    content: @Composable () -> Unit,
) {
    Box(modifier) {
        content()
        // Until the field has a layout there are no bounds to place anything at, so only the field
        // shows.
        val layout = getTextLayoutResult() ?: return@Box
        val length = layout.layoutInput.text.length
        val density = LocalDensity.current

        // The offset lambda reads the scroll during placement rather than composition, so
        // scrolling moves the boxes without recomposing them; pixel bounds become dp for the size.
        @Composable
        fun At(bounds: Rect, content: @Composable () -> Unit) = Box(
            Modifier
                .offset { IntOffset(bounds.left.roundToInt(), (bounds.top - scrollState.value).roundToInt()) }
                .size(with(density) { bounds.width.toDp() }, with(density) { bounds.height.toDp() }),
        ) { content() }

        for (span in state.spans) {
            val (style, start, end) = span
            // Empty spans, and spans past the measured text while the layout lags behind an edit,
            // have no bounds to cover.
            if (start >= end || end > length) continue
            // These styles are only painted, by applyMarkdownStyles and drawBlockquotes, and need
            // no pointer handling.
            if (style is MarkupStyle.Bold || style is MarkupStyle.Italic || style is MarkupStyle.Blockquote) continue
            // Keying by the span value keeps each overlay's remembered state tied to that span as
            // the list changes.
            key(span) {
                // For a link that wraps, the bounds are one rectangle around all of its lines.
                At(layout.getPathForRange(start, end).getBounds()) {
                    when (style) {
                        is MarkupStyle.Link -> InlineLink(span, state, linkConfig)
                        is MarkupStyle.Mention -> InlineMention(span, state, mentionConfig)
                        else -> InlineCheckbox(style, start, state, textStyle)
                    }
                }
            }
        }

        val query = state.triggerQuery
        if (state.isFocused && query != null && showDefaultSuggestionsPopup) {
            // The cursor offset is clamped to the measured length for the same reason as the spans
            // above.
            val cursor = layout.getCursorRect(state.selection.start.coerceAtMost(length))
            // A zero-width rectangle at the cursor's left edge, as tall as its line, anchors the
            // popup at the cursor.
            At(Rect(cursor.left, cursor.top, cursor.left, cursor.bottom)) {
                triggerPopup(TriggerState(query, mentionConfig.suggestions(query), state::insertMention))
            }
        }
    }
}
