package com.zaltafen.hyphen.state

import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.TextRange
import com.zaltafen.hyphen.model.MarkupStyle
import com.zaltafen.hyphen.model.MarkupStyleRange

/**
 * The state of a markdown editor: the plain text in [textFieldState] and the markup as [spans]
 * over it. [markdown] is read once, at creation.
 */
class HyphenTextState(markdown: String = "") {
    internal val spanList = mutableStateListOf<MarkupStyleRange>()

    val textFieldState = TextFieldState(markdown).apply { edit { spanList.convertMarkdown(this) } }

    /** The plain text, without marks. */
    val text: String get() = textFieldState.text.toString()

    val selection: TextRange get() = textFieldState.selection

    val spans: List<MarkupStyleRange> get() = spanList

    var isFocused by mutableStateOf(false)

    /** The link whose edit dialog is open, if any. */
    var activeLinkForEditing by mutableStateOf<MarkupStyleRange?>(null)

    /** The text typed after an `@` that starts a mention, while the cursor follows it. */
    internal var triggerQuery by mutableStateOf<String?>(null)
        private set
    private var triggerStart = 0

    /**
     * The markdown of [range] of the text, by default of all of it.
     */
    fun toMarkdown(range: TextRange = TextRange(0, text.length)): String =
        markdownOf(text.substring(range.min, range.max), spanList.mapNotNull { span ->
            val start = maxOf(span.start, range.min)
            val end = minOf(span.end, range.max)
            if (start < end || span.start == span.end && start == end) {
                span.copy(start = start - range.min, end = end - range.min)
            } else null
        })

    /**
     * Works out the `@` trigger for [range]: an `@` at a word start, not a mention's, before a
     * collapsed cursor, and the word typed after it.
     */
    fun updateSelection(range: TextRange) {
        val text = text
        val at = text.lastIndexOf('@', range.start - 1)
        val query = if (at >= 0) text.substring(at + 1, range.start.coerceAtMost(text.length)) else ""
        val starts = range.collapsed && at >= 0 && (at == 0 || text[at - 1].isWhitespace()) &&
            query.none { it.isWhitespace() } && spanList.none { it.start == at && it.style is MarkupStyle.Mention }
        triggerStart = at
        triggerQuery = if (starts) query else null
    }

    /**
     * Puts [mention] in place of the `@` and the query of the trigger.
     */
    internal fun insertMention(mention: MarkupStyle.Mention) {
        val query = triggerQuery ?: return
        val label = "@${mention.name}"
        replace(triggerStart, triggerStart + 1 + query.length, label)
        spanList += MarkupStyleRange(mention, triggerStart, triggerStart + label.length)
        triggerQuery = null
    }

    /**
     * Replaces the text of the link [span] with [text] and its url with [url]; a blank url removes
     * the link and keeps the text.
     */
    fun updateLink(span: MarkupStyleRange, text: String, url: String) {
        spanList.remove(span)
        replace(span.start, span.end, text)
        if (url.isNotBlank()) spanList += MarkupStyleRange(MarkupStyle.Link(url), span.start, span.start + text.length)
    }

    /**
     * Flips the checkbox whose span starts at [startIndex]; returns whether there was one.
     */
    fun toggleCheckbox(startIndex: Int): Boolean {
        val index = spanList.indexOfFirst {
            it.start == startIndex && (it.style == MarkupStyle.CheckboxChecked || it.style == MarkupStyle.CheckboxUnchecked)
        }
        if (index < 0) return false
        val span = spanList[index]
        val flipped = if (span.style == MarkupStyle.CheckboxChecked) MarkupStyle.CheckboxUnchecked else MarkupStyle.CheckboxChecked
        spanList[index] = span.copy(style = flipped)
        return true
    }

    /**
     * Adds [style] over the selection, or removes it where the whole selection has it.
     */
    internal fun toggleStyle(style: MarkupStyle) {
        val start = selection.min
        val end = selection.max
        if (start == end) return
        // Spans of the style that touch the selection are merged with it, or cut around it.
        val touching = spanList.filter { it.style == style && it.start <= end && it.end >= start }
        spanList -= touching.toSet()
        if (touching.any { it.start <= start && it.end >= end }) {
            for (span in touching) {
                if (span.start < start) spanList += span.copy(end = start)
                if (span.end > end) spanList += span.copy(start = end)
            }
        } else {
            spanList += MarkupStyleRange(style, minOf(start, touching.minOfOrNull { it.start } ?: start),
                maxOf(end, touching.maxOfOrNull { it.end } ?: end))
        }
    }

    /**
     * Replaces [start] until [end] with [text], puts the cursor after it and shifts the spans.
     */
    private fun replace(start: Int, end: Int, text: String) {
        textFieldState.edit {
            replace(start, end, text)
            selection = TextRange(start + text.length)
        }
        spanList.shift(start, end, text)
    }
}
