/*
 * Paints blockquote bars behind the text field from the spans of HyphenTextState and the layout of
 * the last text measurement, one rectangle per blockquote span.
 */
package com.zaltafen.hyphen.ui.internal

import androidx.compose.foundation.ScrollState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.Dp
import com.zaltafen.hyphen.model.MarkupStyle
import com.zaltafen.hyphen.state.HyphenTextState
import com.zaltafen.hyphen.ui.style.HyphenStyleConfig

/**
 * Draws a bar beside the lines of each blockquote, in the middle of the [horizontalPadding] left
 * of the text, scrolled with it.
 */
internal fun Modifier.drawBlockquotes(
    state: HyphenTextState,
    styleConfig: HyphenStyleConfig,
    getLayout: () -> TextLayoutResult?,
    scrollState: ScrollState,
    horizontalPadding: Dp,
): Modifier = drawBehind {
    // Before the first layout there is nothing to measure, so nothing is drawn.
    val layout = getLayout() ?: return@drawBehind
    val length = layout.layoutInput.text.length
    val width = styleConfig.blockquoteBarWidth.toPx()
    for ((style, start, end) in state.spans) {
        if (style != MarkupStyle.Blockquote) continue
        // Offsets are clamped to the laid-out length because the spans can already cover text that
        // the layout has not measured yet.
        val top = layout.getLineTop(layout.getLineForOffset(start.coerceAtMost(length))) - scrollState.value
        val bottom = layout.getLineBottom(layout.getLineForOffset(end.coerceAtMost(length))) - scrollState.value
        // The left edge is (padding - width) / 2, which centres the bar in the padding: a 16px
        // padding and a 3px bar put it from 6.5 to 9.5.
        drawRect(
            color = styleConfig.blockquoteBarColor,
            topLeft = Offset((horizontalPadding.toPx() - width) / 2, top),
            size = Size(width, bottom - top),
        )
    }
}
