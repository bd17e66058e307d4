/*
 * Tests what the editor shows and does for links, mentions and checkboxes: clicks and Ctrl+clicks,
 * context menus, the link dialog, the @ suggestion popup and the mention card. The editor helper
 * renders the editor under a UriHandler that records opened URIs. It returns a function that maps
 * a character index to a point on screen, so each test clicks by text position.
 */
package com.zaltafen.hyphen.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.click
import androidx.compose.ui.test.rightClick
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.performMultiModalInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.v2.runComposeUiTest
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.dp
import com.zaltafen.hyphen.model.MarkupStyle
import com.zaltafen.hyphen.model.TriggerState
import com.zaltafen.hyphen.state.HyphenTextState
import com.zaltafen.hyphen.ui.link.HyphenLinkConfig
import com.zaltafen.hyphen.ui.mention.HyphenMentionConfig
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class InlineContentTest {
    private val markdown = "see [site](https://example.com) and [@Ada](mention:ada)\n- [ ] task"
    /**
     * Filled by the recording UriHandler, so a test can see which URIs the editor opened.
     */
    private val opened = mutableListOf<String>()
    /**
     * The helper filters these by case-sensitive name prefix: "A" matches both, and "Al" matches
     * only Alan.
     */
    private val people = listOf(MarkupStyle.Mention("ada", "Ada"), MarkupStyle.Mention("alan", "Alan"))

    /**
     * Shows the editor over [state], with a UriHandler that keeps what it opens in [opened];
     * returns where the character at an index is, in the field.
     */
    private fun ComposeUiTest.editor(
        state: HyphenTextState,
        linkConfig: HyphenLinkConfig = HyphenLinkConfig(),
        mentionConfig: HyphenMentionConfig = HyphenMentionConfig(suggestions = { q -> people.filter { it.name.startsWith(q) } }),
        showPopup: Boolean = true,
        triggerPopup: @Composable (TriggerState) -> Unit = { StyledTriggerPopup(it) },
    ): (Int) -> Offset {
        // Each layout callback refreshes this, so the returned function reads the current layout
        // when it is called.
        lateinit var layout: TextLayoutResult
        val uriHandler = object : UriHandler {
            override fun openUri(uri: String) { opened += uri }
        }
        setContent {
            CompositionLocalProvider(LocalUriHandler provides uriHandler) {
                HyphenBasicTextEditor(
                    state, Modifier.fillMaxWidth(), linkConfig = linkConfig, mentionConfig = mentionConfig,
                    triggerPopup = triggerPopup, showDefaultSuggestionsPopup = showPopup,
                    onTextLayout = { _, get -> get()?.let { layout = it } },
                )
            }
        }
        waitForIdle()
        // Gives the point 8 dp right of the centre of the character's bounding box. For index 6
        // that point is inside the link.
        return { layout.getBoundingBox(it).center + Offset(with(density) { 8.dp.toPx() }, 0f) }
    }

    @Test
    fun ctrlClickFollowsALinkAndAPlainClickMovesTheCursor() = runComposeUiTest {
        val state = HyphenTextState(markdown)
        val at = editor(state)
        val field = onNode(hasSetTextAction())
        // A plain click on the link opens nothing and only places the cursor inside the link text.
        field.performMouseInput { click(at(6)) }
        assertEquals(emptyList(), opened)
        assertTrue(state.selection.start in 4..8)
        // With Ctrl held, the same click follows the link. With no onFollowLink set, the URL goes
        // to the UriHandler.
        field.performMultiModalInput {
            key { keyDown(Key.CtrlLeft) }
            mouse { click(at(6)) }
            key { keyUp(Key.CtrlLeft) }
        }
        assertEquals(listOf("https://example.com"), opened)
    }

    @Test
    fun linkMenuOpensFollowsAndEditsTheLink() = runComposeUiTest {
        val followed = mutableListOf<String>()
        val state = HyphenTextState(markdown)
        val at = editor(state, HyphenLinkConfig(onFollowLink = { followed += it }))
        // Matching on the editor's text keeps this node apart from the dialog's fields.
        val field = onNode(hasSetTextAction() and hasText(state.text))
        field.performMouseInput { rightClick(at(6)) }
        onNodeWithText("Open").performClick()
        assertEquals(listOf("https://example.com"), followed)

        field.performMouseInput { rightClick(at(6)) }
        onNodeWithText("Edit").performClick()
        // A blank link text disables Save.
        onNode(hasSetTextAction() and hasText("site")).performTextReplacement(" ")
        onNodeWithText("Save").assertIsNotEnabled()
        onNode(hasSetTextAction() and hasText(" ")).performTextReplacement("web")
        onNode(hasSetTextAction() and hasText("https://example.com")).performTextReplacement("https://x.org")
        onNodeWithText("Save").performClick()
        assertTrue(state.toMarkdown().startsWith("see [web](https://x.org) and [@Ada](mention:ada)\n"))

        // The link text is now "web" at 4 to 7, so index 5 lands on it. The node is looked up
        // again because its text changed.
        onNode(hasSetTextAction() and hasText(state.text)).performMouseInput { rightClick(at(5)) }
        onNodeWithText("Edit").performClick()
        onNodeWithText("Remove link").performClick()
        assertTrue(state.toMarkdown().startsWith("see web and [@Ada]"))
    }

    @Test
    fun customLinkMenuAndDialogReplaceTheBuiltInOnes() = runComposeUiTest {
        val state = HyphenTextState(markdown)
        // The custom menu gets the span and a callback that opens the dialog. The custom dialog's
        // confirm takes the new text and URL.
        val at = editor(
            state,
            HyphenLinkConfig(
                dropdownContent = { span, _, _, showDialog -> Text("custom menu", Modifier.clickable { showDialog(span) }) },
                dialogContent = { _, _, confirm -> Text("custom dialog", Modifier.clickable { confirm("x", "y") }) },
            ),
        )
        onNode(hasSetTextAction()).performMouseInput { rightClick(at(6)) }
        // The built-in menu's Open item is absent, and further down so is the built-in "Edit link"
        // dialog.
        onNodeWithText("Open").assertDoesNotExist()
        onNodeWithText("custom menu").performClick()
        onNodeWithText("Edit link").assertDoesNotExist()
        onNodeWithText("custom dialog").performClick()
        assertTrue(state.toMarkdown().startsWith("see [x](y) and"))
    }

    @Test
    fun atTriggerOffersSuggestionsInsideTheWindow() {
        // Each case sets its own content, so each one runs in its own compose test.
        runComposeUiTest {
            val state = HyphenTextState()
            editor(state)
            val field = onNode(hasSetTextAction())
            field.performTextInput("@A")
            // Centred under the cursor at the window's left edge, the list keeps 8 px from the edge.
            assertTrue(onNodeWithText("@Alan").fetchSemanticsNode().boundsInWindow.left >= 8f)
            // Picking a suggestion replaces "@A" with the mention markdown.
            onNodeWithText("@Ada").performClick()
            assertEquals("[@Ada](mention:ada)", state.toMarkdown())
        }
        runComposeUiTest {
            editor(HyphenTextState(), showPopup = false)
            onNode(hasSetTextAction()).performTextInput("@A")
            // When showDefaultSuggestionsPopup is false, the built-in list is not shown.
            onNodeWithText("@Ada").assertDoesNotExist()
        }
        runComposeUiTest {
            val triggers = mutableListOf<TriggerState>()
            // A custom popup that only records each TriggerState it is given, so the test can
            // check the query and the filtered suggestions.
            editor(HyphenTextState(), triggerPopup = { triggers += it })
            onNode(hasSetTextAction()).performTextInput("@Al")
            waitForIdle()
            assertEquals("Al", triggers.last().query)
            assertEquals(listOf(people[1]), triggers.last().suggestions)
        }
    }

    @Test
    fun mentionReportsClicksShowsItsCardAndItsMenu() = runComposeUiTest {
        val clicked = mutableListOf<MarkupStyle.Mention>()
        val at = editor(
            HyphenTextState(markdown),
            mentionConfig = HyphenMentionConfig(
                onMentionClick = { clicked += it },
                dropdownContent = { _, _, _ -> Text("mention menu") },
            ),
        )
        val field = onNode(hasSetTextAction())
        // Index 14 is inside "@Ada". The reported mention equals people[0] by value.
        field.performMouseInput { click(at(14)) }
        assertEquals(listOf(people[0]), clicked)
        field.performMouseInput { moveTo(at(15)) }
        // The test clock advances 500 ms of hovering before the check for the card that shows the
        // mention's id "ada".
        mainClock.advanceTimeBy(500)
        onNodeWithText("ada").assertExists()
        field.performMouseInput { rightClick(at(14)) }
        onNodeWithText("mention menu").assertExists()
    }

    @Test
    fun checkboxClickTogglesIt() = runComposeUiTest {
        val state = HyphenTextState(markdown)
        val at = editor(state)
        // The only U+2003 in the plain text is on the task line, so the click lands on the
        // checkbox and checks it.
        onNode(hasSetTextAction()).performMouseInput { click(at(state.text.indexOf('\u2003'))) }
        assertTrue(state.toMarkdown().endsWith("\n- [x] task"))
    }
}
