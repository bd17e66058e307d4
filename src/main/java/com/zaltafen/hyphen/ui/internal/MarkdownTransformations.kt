package com.zaltafen.hyphen.ui.internal

import androidx.compose.foundation.text.input.TextFieldBuffer
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import com.zaltafen.hyphen.model.MarkupStyle
import com.zaltafen.hyphen.state.HyphenTextState
import com.zaltafen.hyphen.state.convertMarkdown
import com.zaltafen.hyphen.state.shift
import com.zaltafen.hyphen.ui.style.HyphenStyleConfig

/**
 * Carries the spans of [state] through the edits in [buffer], then turns the markdown typed or
 * pasted into spans, removing its marks.
 */
internal fun processMarkdownInput(state: HyphenTextState, buffer: TextFieldBuffer) {
    val changes = buffer.changes
    // Ranges in the new text: the changes before each one are already applied to the spans.
    for (i in 0 until changes.changeCount) {
        val range = changes.getRange(i)
        val inserted = buffer.asCharSequence().subSequence(range.start, range.end)
        state.spanList.shift(range.start, range.start + changes.getOriginalRange(i).length, inserted)
    }
    state.spanList.convertMarkdown(buffer)
}

/**
 * Styles each span of [state] in [buffer] from [styleConfig]. The checkbox placeholder is painted
 * transparent, at the size that the checkbox over it takes from [textStyle].
 */
internal fun applyMarkdownStyles(
    state: HyphenTextState,
    styleConfig: HyphenStyleConfig,
    textStyle: TextStyle,
    buffer: TextFieldBuffer,
) {
    for ((style, start, end) in state.spans) {
        if (start >= end || end > buffer.length) continue
        val spanStyle = when (style) {
            MarkupStyle.Bold -> styleConfig.boldStyle
            MarkupStyle.Italic -> styleConfig.italicStyle
            MarkupStyle.Blockquote -> styleConfig.blockquoteStyle
            is MarkupStyle.Link -> styleConfig.linkStyle
            is MarkupStyle.Mention -> styleConfig.mentionStyle
            MarkupStyle.CheckboxChecked, MarkupStyle.CheckboxUnchecked -> SpanStyle(
                color = Color.Transparent,
                fontSize = if (textStyle.fontSize.isSp) textStyle.fontSize else 16.sp,
            )
        }
        buffer.addStyle(spanStyle, start, end)
    }
}
