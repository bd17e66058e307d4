/*
 * Holds the span styles that applyMarkdownStyles paints for each markup kind, plus the colour and
 * width of the bar that drawBlockquotes draws.
 */
package com.zaltafen.hyphen.ui.style

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Immutable
data class HyphenStyleConfig(
    val boldStyle: SpanStyle = SpanStyle(fontWeight = FontWeight.Bold),
    val italicStyle: SpanStyle = SpanStyle(fontStyle = FontStyle.Italic),
    val linkStyle: SpanStyle = SpanStyle(color = Color(0xFF1565C0), textDecoration = TextDecoration.Underline),
    val mentionStyle: SpanStyle = SpanStyle(color = Color(0xFF6A1B9A), fontWeight = FontWeight.SemiBold),
    val blockquoteStyle: SpanStyle = SpanStyle(color = Color(0xFF555555)),
    /**
     * Colour and width of the bar drawn beside each blockquote line.
     */
    val blockquoteBarColor: Color = Color(0xFFBDBDBD),
    val blockquoteBarWidth: Dp = 3.dp,
)
