package com.zaltafen.hyphen.state

import androidx.compose.foundation.text.input.TextFieldBuffer
import com.zaltafen.hyphen.model.MarkupStyle
import com.zaltafen.hyphen.model.MarkupStyleRange

/**
 * Text that stands in the field for a checkbox's markdown. It is painted transparent, and two em
 * spaces leave room for the checkbox drawn over it.
 */
internal const val CHECKBOX_PLACEHOLDER = "\u2003\u2003"

private const val MENTION_SCHEME = "mention:"

// Groups: 1 checkbox state, 2 bold text, 3 italic text, 4 link text, 5 url. A match with no group
// is a blockquote mark.
private val MARKDOWN = Regex(
    """^> |^- \[([ x])] |\*\*([^*\n]+)\*\*|(?<!\*)\*([^*\n]+)\*(?!\*)|\[([^\]\n]+)]\(([^)\s]+)\)""",
    RegexOption.MULTILINE,
)

/**
 * Moves, grows, shrinks or drops the spans through the replacement of [start] until [end] by
 * [text]. Text typed inside a span joins it, and so does text without a line break typed at the
 * start or end of a blockquote; a span whose whole text is deleted goes.
 */
internal fun MutableList<MarkupStyleRange>.shift(start: Int, end: Int, text: CharSequence) {
    val length = text.length
    val delta = length - (end - start)
    val shifted = mapNotNull { span ->
        val (style, s, e) = span
        when {
            start == end -> when {
                s < start && start < e || style == MarkupStyle.Blockquote && start in s..e && '\n' !in text ->
                    span.copy(end = e + length)
                start <= s -> span.copy(start = s + length, end = e + length)
                else -> span
            }
            e <= start -> span
            s >= end -> span.copy(start = s + delta, end = e + delta)
            start <= s && e <= end && (length == 0 || s > start || e < end) -> null
            else -> span.copy(start = minOf(s, start), end = maxOf(e + delta, start + length))
        }
    }
    clear()
    addAll(shifted)
}

/**
 * Turns the markdown in [buffer] into spans of this list, removing its marks.
 */
internal fun MutableList<MarkupStyleRange>.convertMarkdown(buffer: TextFieldBuffer) {
    fun replace(start: Int, end: Int, text: String) {
        buffer.replace(start, end, text)
        shift(start, end, text)
    }
    while (true) {
        val match = MARKDOWN.find(buffer.asCharSequence()) ?: return
        val (checkbox, _, _, label, url) = match.destructured
        val start = match.range.first
        val end = match.range.last + 1
        val style = when {
            checkbox.isNotEmpty() ->
                if (checkbox == "x") MarkupStyle.CheckboxChecked else MarkupStyle.CheckboxUnchecked
            match.groups[2] != null -> MarkupStyle.Bold
            match.groups[3] != null -> MarkupStyle.Italic
            url.startsWith(MENTION_SCHEME) ->
                MarkupStyle.Mention(url.removePrefix(MENTION_SCHEME), label.removePrefix("@"))
            url.isNotEmpty() -> MarkupStyle.Link(url)
            else -> MarkupStyle.Blockquote
        }
        // The text the span keeps: the inner text of an inline mark, the rest of the line of a
        // blockquote, nothing of a checkbox, which gets the placeholder instead.
        val inner = (match.groups[2] ?: match.groups[3] ?: match.groups[4])?.range
        val contentStart = inner?.first ?: end
        val contentEnd = when {
            inner != null -> inner.last + 1
            style == MarkupStyle.Blockquote ->
                buffer.asCharSequence().indexOf('\n', start).takeIf { it >= 0 } ?: buffer.length
            else -> end
        }
        val insert = if (checkbox.isNotEmpty()) CHECKBOX_PLACEHOLDER else ""
        // The closing mark goes first, so the opening one is still where the match found it.
        if (inner != null) replace(contentEnd, end, "")
        replace(start, contentStart, insert)
        add(MarkupStyleRange(style, start, start + insert.length + contentEnd - contentStart))
    }
}

/**
 * Writes [text] with the marks of [spans] as markdown, the form that [convertMarkdown] reads.
 */
internal fun markdownOf(text: String, spans: List<MarkupStyleRange>): String {
    // At one place closing marks come first, inner ones before outer ones, then the line marks,
    // then opening marks, outer ones before inner ones. Spans over the same text close in the
    // reverse of the order they open in.
    class Mark(val at: Int, val rank: Int, val nesting: Int, val text: String, val resumeAt: Int = at, val order: Int = 0)

    val marks = mutableListOf<Mark>()
    for ((index, span) in spans.withIndex()) {
        val (style, start, end) = span
        val (open, close) = when (style) {
            MarkupStyle.Blockquote -> {
                for (at in start..end) if (at == start || text[at - 1] == '\n') marks += Mark(at, 1, 0, "> ")
                continue
            }
            MarkupStyle.CheckboxUnchecked, MarkupStyle.CheckboxChecked -> {
                val box = if (style == MarkupStyle.CheckboxChecked) "x" else " "
                marks += Mark(start, 2, 0, "- [$box] ", end)
                continue
            }
            MarkupStyle.Bold -> "**" to "**"
            MarkupStyle.Italic -> "*" to "*"
            is MarkupStyle.Link -> "[" to "](${style.url})"
            is MarkupStyle.Mention -> "[" to "]($MENTION_SCHEME${style.id})"
        }
        marks += Mark(start, 3, -end, open, order = index)
        marks += Mark(end, 0, -start, close, order = -index)
    }
    val markdown = StringBuilder()
    var next = 0
    for (mark in marks.sortedWith(compareBy({ it.at }, { it.rank }, { it.nesting }, { it.order }))) {
        if (mark.at > next) {
            markdown.append(text, next, mark.at)
            next = mark.at
        }
        markdown.append(mark.text)
        next = maxOf(next, mark.resumeAt)
    }
    return markdown.append(text, next, text.length).toString()
}
