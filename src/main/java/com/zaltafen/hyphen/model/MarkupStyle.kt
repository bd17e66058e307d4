package com.zaltafen.hyphen.model

/**
 * A style of the markup, kept on a range of the plain text.
 */
sealed interface MarkupStyle {
    data object Bold : MarkupStyle
    data object Italic : MarkupStyle
    data object Blockquote : MarkupStyle
    data object CheckboxUnchecked : MarkupStyle
    data object CheckboxChecked : MarkupStyle

    data class Link(val url: String) : MarkupStyle

    /**
     * A mention of [name], whose text in the field is `@name`.
     */
    data class Mention(val id: String, val name: String) : MarkupStyle
}

/**
 * A [style] over the plain text from [start] up to, not including, [end].
 */
data class MarkupStyleRange(val style: MarkupStyle, val start: Int, val end: Int)

/**
 * What the `@` trigger popup shows: the [query] typed after the `@`, its [suggestions], and
 * [onSelect], which puts a chosen mention in place of `@query`.
 */
data class TriggerState(
    val query: String,
    val suggestions: List<MarkupStyle.Mention>,
    val onSelect: (MarkupStyle.Mention) -> Unit,
)
