/*
 * Wires a markdown editing field together from the pieces in the internal package, all sharing one
 * HyphenTextState. Hardware keys reach handleHardwareKeyEvent before the field sees them, typed
 * input goes through processMarkdownInput, and the visible text is restyled by applyMarkdownStyles
 * without changing the stored text. The latest layout result is kept in local state and read
 * lazily by the inline content host and the blockquote painter. Two effects report selection and
 * content changes, and a link dialog is composed after the field whenever the state holds a link
 * under edit.
 */
package com.zaltafen.hyphen.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.input.InputTransformation
import androidx.compose.foundation.text.input.OutputTransformation
import androidx.compose.foundation.text.input.TextFieldDecorator
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zaltafen.hyphen.model.MarkupStyle
import com.zaltafen.hyphen.model.TriggerState
import com.zaltafen.hyphen.state.HyphenTextState
import com.zaltafen.hyphen.ui.internal.InlineContentHost
import com.zaltafen.hyphen.ui.internal.applyMarkdownStyles
import com.zaltafen.hyphen.ui.internal.drawBlockquotes
import com.zaltafen.hyphen.ui.internal.handleHardwareKeyEvent
import com.zaltafen.hyphen.ui.internal.processMarkdownInput
import com.zaltafen.hyphen.ui.internal.rememberMarkdownClipboard
import com.zaltafen.hyphen.ui.link.HyphenLinkConfig
import com.zaltafen.hyphen.ui.link.LinkEditDialog
import com.zaltafen.hyphen.ui.mention.HyphenMentionConfig
import com.zaltafen.hyphen.ui.style.HyphenStyleConfig

/**
 * HyphenBasicTextEditor — the bare markdown text editor.
 *
 * A [BasicTextField] over the text field state of [state] with markdown
 * styling, hardware key shortcuts, blockquote borders, a trigger popup and
 * a link edit dialog. The clipboard inside the editor copies markdown; the
 * platform clipboard stays reachable through [LocalHyphenRawClipboard].
 */
@Suppress("AssignedValueIsNeverRead")
@Composable
public fun HyphenBasicTextEditor(
    state: HyphenTextState,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    textStyle: TextStyle = TextStyle(fontSize = 16.sp),
    styleConfig: HyphenStyleConfig = HyphenStyleConfig(),
    linkConfig: HyphenLinkConfig = HyphenLinkConfig(),
    mentionConfig: HyphenMentionConfig = HyphenMentionConfig(),
    triggerPopup: @Composable (TriggerState) -> Unit = { triggerState ->
        StyledTriggerPopup(triggerState = triggerState)
    },
    showDefaultSuggestionsPopup: Boolean = true,
    keyboardOptions: KeyboardOptions = KeyboardOptions(
        capitalization = KeyboardCapitalization.Sentences,
        autoCorrectEnabled = false,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Default,
    ),
    lineLimits: TextFieldLineLimits = TextFieldLineLimits.Default,
    scrollState: ScrollState = rememberScrollState(),
    interactionSource: MutableInteractionSource? = null,
    cursorBrush: Brush = SolidColor(Color.Black),
    decorator: TextFieldDecorator? = null,
    onTextLayout: ((Density, () -> TextLayoutResult?) -> Unit)? = null,
    clipboardLabel: String = "Markdown Text",
    horizontalPadding: Dp = 8.dp,
    onTextChange: ((String) -> Unit)? = null,
    onMarkdownChange: ((String) -> Unit)? = null,
) {
    // Read before the provider below replaces LocalClipboard, so this still holds the outer
    // clipboard; inside the provider, LocalClipboard.current would return the markdown one.
    val rawClipboard = LocalClipboard.current
    // Handed down as LocalClipboard so that copy and paste inside the field go through it.
    val customClipboard = rememberMarkdownClipboard(state, clipboardLabel)

    // The key is the selection value, so the effect reruns on every selection change, including
    // the first composition, and passes that value to updateSelection.
    LaunchedEffect(state.selection) {
        state.updateSelection(state.selection)
    }

    // The spans are copied into a list for the key, so a span change with the same text restarts
    // the effect as well. Both callbacks also fire on first composition, and toMarkdown runs only
    // when onMarkdownChange is set, because the safe call skips evaluating its argument.
    LaunchedEffect(state.text, state.spans.toList()) {
        onTextChange?.invoke(state.text)
        onMarkdownChange?.invoke(state.toMarkdown())
    }

    CompositionLocalProvider(
        LocalClipboard provides customClipboard,
        LocalHyphenRawClipboard provides rawClipboard,
    ) {
        // Written in onTextLayout and read through lambdas, so readers get the layout current at
        // the time they call rather than the one from composition.
        var textLayoutResult by remember { mutableStateOf<TextLayoutResult?>(null) }

        // Not remembered, so a new decorator is built on each recomposition. Nesting is: user
        // decorator outermost, then InlineContentHost, then the inner text field.
        val finalDecorator = object : TextFieldDecorator {
            @Composable
            override fun Decoration(innerTextField: @Composable (() -> Unit)) {
                // Modifier order matters: clipping and blockquote drawing sit outside the padding,
                // which is why drawBlockquotes is given horizontalPadding itself to offset its
                // borders.
                val userContent: @Composable () -> Unit = {
                    InlineContentHost(
                        state = state,
                        getTextLayoutResult = { textLayoutResult },
                        scrollState = scrollState,
                        linkConfig = linkConfig,
                        mentionConfig = mentionConfig,
                        triggerPopup = triggerPopup,
                        showDefaultSuggestionsPopup = showDefaultSuggestionsPopup,
                        textStyle = textStyle,
                        modifier = Modifier
                            .clipToBounds()
                            .drawBlockquotes(state, styleConfig, { textLayoutResult }, scrollState, horizontalPadding)
                            .padding(horizontal = horizontalPadding),
                        content = { innerTextField() },
                    )
                }

                // A custom decorator receives the whole host as its inner field, so its decoration
                // wraps the blockquotes and inline content too.
                if (decorator != null) {
                    decorator.Decoration { userContent() }
                } else {
                    userContent()
                }
            }
        }

        // The handler's Boolean is returned from onPreviewKeyEvent; true consumes the key before
        // the field processes it.
        BasicTextField(
            state = state.textFieldState,
            modifier = modifier
                .onPreviewKeyEvent { keyEvent ->
                    handleHardwareKeyEvent(keyEvent, state, styleConfig)
                }
                .onFocusChanged { state.isFocused = it.isFocused },
            enabled = enabled,
            readOnly = readOnly,
            inputTransformation = remember(state) {
                // Remembered per state so the same transformation instance survives
                // recompositions.
                InputTransformation { processMarkdownInput(state, this) }
            },
            outputTransformation = remember(state, styleConfig, textStyle) {
                // Keyed on styleConfig and textStyle as well, so changing either builds a new
                // transformation and the text is restyled.
                OutputTransformation { applyMarkdownStyles(state, styleConfig, textStyle, this) }
            },
            textStyle = textStyle,
            decorator = finalDecorator,
            keyboardOptions = keyboardOptions,
            lineLimits = lineLimits,
            onTextLayout = { getResult ->
                textLayoutResult = getResult()
                onTextLayout?.invoke(this, getResult)
            },
            interactionSource = interactionSource,
            cursorBrush = cursorBrush,
            scrollState = scrollState,
        )
    }

    // Composed after the provider block, so the dialog sees the outer LocalClipboard rather than
    // the markdown one.
    val editingLink = state.activeLinkForEditing
    // The built-in dialog is shown only when no custom dialog content is configured. Ranges
    // whose style is not a link are ignored.
    if (editingLink != null && linkConfig.dialogContent == null) {
        // The safe cast yields null for any range whose style is not a link, and then nothing is
        // shown.
        val style = editingLink.style as? MarkupStyle.Link

        if (style != null) {
            // Both ends are clamped to state.text.length so a range left behind after the text
            // shrank cannot index past the end; with length 5 and range 3..9 the slice is 3..5,
            // two characters, and a range starting beyond the end gives an empty string.
            val currentText = state.textFieldState.text.subSequence(
                editingLink.start.coerceAtMost(state.text.length),
                editingLink.end.coerceAtMost(state.text.length),
            ).toString()
            val currentUrl = style.url

            // Save updates the link first and only then clears activeLinkForEditing, which removes
            // the dialog on the next composition; dismiss just clears it.
            LinkEditDialog(
                initialText = currentText,
                initialUrl = currentUrl,
                onDismiss = { state.activeLinkForEditing = null },
                onSave = { newText, newUrl ->
                    state.updateLink(editingLink, newText, newUrl)
                    state.activeLinkForEditing = null
                },
            )
        }
    }
}
