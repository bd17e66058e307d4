/*
 * Tests HyphenTextState without any UI: parsing markdown into plain text plus style spans, writing
 * it back, and the edits it offers for links, checkboxes, styles and @ mentions. Each test builds
 * its own state from a markdown string and checks the result through toMarkdown, spans, text or
 * selection.
 */
package com.zaltafen.hyphen.state

import androidx.compose.ui.text.TextRange
import com.zaltafen.hyphen.model.MarkupStyle
import com.zaltafen.hyphen.model.MarkupStyleRange
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class HyphenTextStateTest {
    private val markdown = "**Bold** and *it* [site](https://example.com) [@Ada](mention:ada)\n> quote\n- [ ] task"

    private fun HyphenTextState.select(start: Int, end: Int = start) =
        textFieldState.edit { selection = TextRange(start, end) }

    @Test
    fun parsesEveryStyleAndWritesTheSameMarkdown() {
        val state = HyphenTextState(markdown)
        // The markers are stripped. The blockquote span covers 22 to 27, just "quote" without its
        // newline, and the task marker becomes the checkbox placeholder starting at 28.
        assertEquals("Bold and it site @Ada\nquote\n${CHECKBOX_PLACEHOLDER}task", state.text)
        assertEquals(
            setOf(
                MarkupStyleRange(MarkupStyle.Bold, 0, 4),
                MarkupStyleRange(MarkupStyle.Italic, 9, 11),
                MarkupStyleRange(MarkupStyle.Link("https://example.com"), 12, 16),
                MarkupStyleRange(MarkupStyle.Mention("ada", "Ada"), 17, 21),
                MarkupStyleRange(MarkupStyle.Blockquote, 22, 27),
                MarkupStyleRange(MarkupStyle.CheckboxUnchecked, 28, 30),
            ),
            state.spans.toSet(),
        )
        assertEquals(markdown, state.toMarkdown())
        // Exporting the range 9 to 14 keeps only "it" and "si", still inside their marks. The
        // replace drops the link's URL tail so the check sees only the cut text.
        assertEquals("*it* [si", state.toMarkdown(TextRange(9, 14)).replace("](https://example.com)", ""))
    }

    @Test
    fun keepsPlainTextAndNestedMarks() {
        for (text in listOf("plain a*b and [x] (y) > not a quote", "**[x](u)** *a* **b**", "> **q**\n> r")) {
            assertEquals(text, HyphenTextState(text).toMarkdown())
        }
    }

    @Test
    fun updateLinkReplacesTextAndUrlAndShiftsTheSpansAfter() {
        val state = HyphenTextState(markdown)
        val link = state.spans.first { it.style is MarkupStyle.Link }
        state.updateLink(link, "web", "https://x.org")
        assertTrue("[web](https://x.org) [@Ada](mention:ada)\n" in state.toMarkdown())
        // A blank URL removes the link and leaves its text as plain "web", with the mention after
        // it intact.
        state.updateLink(state.spans.first { it.style is MarkupStyle.Link }, "web", " ")
        assertTrue("*it* web [@Ada](mention:ada)" in state.toMarkdown())
    }

    @Test
    fun toggleCheckboxFlipsOnlyAtACheckboxStart() {
        val state = HyphenTextState(markdown)
        // Index 27 is the newline before the task, so nothing flips and false comes back. Index 28
        // is where the checkbox span starts.
        assertFalse(state.toggleCheckbox(27))
        assertEquals(markdown, state.toMarkdown())
        assertTrue(state.toggleCheckbox(28))
        assertTrue(state.toMarkdown().endsWith("\n- [x] task"))
        assertTrue(state.toggleCheckbox(28))
        assertTrue(state.toMarkdown().endsWith("\n- [ ] task"))
    }

    @Test
    fun toggleStyleAddsMergesAndRemoves() {
        val state = HyphenTextState("one **two** three")
        // The selection 0 to 5 overlaps the bold "two" at 4 to 7, so adding bold merges both into
        // one span from 0 to 7.
        state.select(0, 5)
        state.toggleStyle(MarkupStyle.Bold)
        assertEquals("**one two** three", state.toMarkdown())
        state.select(4, 7)
        // All of "two" is selected and already bold, so toggling removes bold there only and
        // leaves "one " bold.
        state.toggleStyle(MarkupStyle.Bold)
        assertEquals("**one **two three", state.toMarkdown())
    }

    @Test
    fun triggerStartsAtAWordStartAndInsertsTheMention() {
        val state = HyphenTextState("hi @Ad")
        state.updateSelection(TextRange(6))
        assertEquals("Ad", state.triggerQuery)
        state.insertMention(MarkupStyle.Mention("ada", "Ada"))
        assertEquals("hi [@Ada](mention:ada)", state.toMarkdown())
        // The mention "@Ada" fills 3 to 7 of the plain text, so the cursor sits right after it.
        assertEquals(TextRange(7), state.selection)
        state.updateSelection(state.selection)
        assertNull(state.triggerQuery)

        val mail = HyphenTextState("mail@Ad")
        mail.updateSelection(TextRange(7))
        // Here the @ follows a letter instead of starting a word, so no query opens.
        assertNull(mail.triggerQuery)
    }
}
