/*
 * Drives HyphenBasicTextEditor through its semantics node with typed text, selections, key
 * presses, scrolling and a fake clipboard. Each test checks the outcome through the
 * HyphenTextState it passed in, the editor's callbacks or the captured pixels. Together they cover
 * the path from input events, through the state's spans, to what is drawn.
 */
package com.zaltafen.hyphen.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextInputSelection
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.v2.runComposeUiTest
import androidx.compose.ui.test.withKeyDown
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zaltafen.hyphen.model.MarkupStyle
import com.zaltafen.hyphen.state.CHECKBOX_PLACEHOLDER
import com.zaltafen.hyphen.state.HyphenTextState
import com.zaltafen.hyphen.ui.style.HyphenStyleConfig
import kotlinx.coroutines.runBlocking
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.StringSelection
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class, ExperimentalComposeUiApi::class)
class EditorTest {
    @Test
    fun typedMarkdownBecomesStyledSpans() = runComposeUiTest {
        val state = HyphenTextState()
        val markdown = mutableListOf<String>()
        val texts = mutableListOf<String>()
        lateinit var layout: TextLayoutResult
        setContent {
            HyphenBasicTextEditor(
                state,
                onTextLayout = { _, get -> get()?.let { layout = it } },
                onTextChange = { texts += it },
                onMarkdownChange = { markdown += it },
            )
        }
        val typed = "**bold** *it* [a](u)\n> q\n- [ ] t"
        // The text goes in one character per input event, so the markers are converted during
        // typing and not parsed from a whole string. The markdown callback must then give back
        // exactly what was typed.
        typed.forEach { onNode(hasSetTextAction()).performTextInput(it.toString()) }
        waitForIdle()
        assertEquals("bold it a\nq\n${CHECKBOX_PLACEHOLDER}t", texts.last())
        assertEquals(typed, markdown.last())
        assertEquals(
            listOf(MarkupStyle.Bold, MarkupStyle.Italic, MarkupStyle.Link("u"), MarkupStyle.Blockquote, MarkupStyle.CheckboxUnchecked),
            state.spans.map { it.style },
        )
        val styles = layout.layoutInput.text.spanStyles
        assertTrue(styles.any { it.item.fontWeight == FontWeight.Bold && it.start == 0 && it.end == 4 })
        // The checkbox span, 12 to 14 in the plain text, is drawn in a transparent colour.
        assertTrue(styles.any { it.item.color == Color.Transparent && it.start == 12 && it.end == 14 })
    }

    @Test
    fun spansMoveGrowAndGoWithEdits() = runComposeUiTest {
        val state = HyphenTextState("a **bc** d")
        setContent { HyphenBasicTextEditor(state) }
        val field = onNode(hasSetTextAction())
        field.performTextInputSelection(TextRange(0))
        // In "a bc d" the bold covers 2 to 4. The x typed at 0 shifts it to 3 to 5, and the y
        // typed at 4, inside it, grows it to 3 to 6.
        field.performTextInput("x")
        field.performTextInputSelection(TextRange(4))
        field.performTextInput("y")
        assertEquals("xa **byc** d", state.toMarkdown())
        field.performTextInputSelection(TextRange(3, 6))
        // Deleting 3 to 6 removes all of the bold text, and the span goes with it instead of
        // staying empty.
        field.performKeyInput { pressKey(Key.Delete) }
        assertEquals("xa  d", state.toMarkdown())
        assertTrue(state.spans.isEmpty())
    }

    @Test
    fun blockquoteBarScrollsWithTheText() = runComposeUiTest {
        // Twenty lines after the quote make the 60 dp field scroll.
        val state = HyphenTextState("> q\n" + "line\n".repeat(20))
        val scroll = ScrollState(0)
        val bar = Color.Red
        setContent {
            HyphenBasicTextEditor(
                state, Modifier.width(100.dp).height(60.dp), scrollState = scroll,
                styleConfig = HyphenStyleConfig(blockquoteBarColor = bar, blockquoteBarWidth = 4.dp),
            )
        }
        // True when the pixel in column 4 at row y of the field's capture has the bar colour.
        fun barAt(y: Int) = onNode(hasSetTextAction()).captureToImage().toPixelMap()[4, y] == bar
        assertTrue(barAt(5) && barAt(15))
        // scrollTo suspends, so it runs blocking on the UI thread once the UI is idle. waitForIdle
        // then lets the field redraw.
        runOnIdle { runBlocking { scroll.scrollTo(10) } }
        waitForIdle()
        // After a 10 px scroll, row 15 no longer shows the bar, so the bar moved up with the text
        // instead of staying fixed.
        assertTrue(barAt(5) && !barAt(15))
    }

    @Test
    fun ctrlBAndCtrlIToggleStylesOnTheSelection() = runComposeUiTest {
        val state = HyphenTextState("one two")
        setContent { HyphenBasicTextEditor(state) }
        val field = onNode(hasSetTextAction())
        field.performTextInputSelection(TextRange(0, 3))
        field.performKeyInput { withKeyDown(Key.CtrlLeft) { pressKey(Key.B); pressKey(Key.I) } }
        assertEquals("***one*** two", state.toMarkdown())
        // Ctrl+B again removes the bold. The B pressed without Ctrl then leaves the styles alone,
        // so only italic remains.
        field.performKeyInput { withKeyDown(Key.CtrlLeft) { pressKey(Key.B) } }
        field.performKeyInput { pressKey(Key.B) }
        assertEquals("*one* two", state.toMarkdown())
    }

    @Test
    fun clipboardCopiesMarkdownAndPastesSpans() = runComposeUiTest {
        val state = HyphenTextState("a **bc** d")
        var entry: ClipEntry? = null
        // A fake clipboard that holds a single entry in entry, so the test can read what was
        // copied and choose what is pasted.
        val platform = object : Clipboard {
            override suspend fun getClipEntry() = entry
            override suspend fun setClipEntry(clipEntry: ClipEntry?) { entry = clipEntry }
        }
        setContent { CompositionLocalProvider(LocalClipboard provides platform) { HyphenBasicTextEditor(state) } }
        val field = onNode(hasSetTextAction())
        field.performTextInputSelection(TextRange(2, 5))
        field.performKeyInput { withKeyDown(Key.CtrlLeft) { pressKey(Key.C) } }
        waitForIdle()
        // Selecting 2 to 5, "bc ", copies markdown with the bold marks. The test reads it back
        // through AWT's string flavour.
        assertEquals("**bc** ", (entry?.nativeClipEntry as java.awt.datatransfer.Transferable).getTransferData(DataFlavor.stringFlavor))
        entry = ClipEntry(StringSelection("**x** and [y](z)"))
        field.performTextInputSelection(TextRange(6))
        field.performKeyInput { withKeyDown(Key.CtrlLeft) { pressKey(Key.V) } }
        waitForIdle()
        // The pasted markdown is parsed into spans, so exporting gives it back unchanged after
        // "d".
        assertEquals("a **bc** d**x** and [y](z)", state.toMarkdown())
    }
}
