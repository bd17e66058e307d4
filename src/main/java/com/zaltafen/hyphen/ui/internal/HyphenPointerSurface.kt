package com.zaltafen.hyphen.ui.internal

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.isCtrlPressed
import androidx.compose.ui.input.pointer.isMetaPressed
import androidx.compose.ui.input.pointer.isSecondaryPressed
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.node.ModifierNodeElement
import com.zaltafen.hyphen.model.MarkupStyleRange

/**
 * Fills its Box over the text of [span] and reports hover and presses without taking them from
 * the text field beneath. A press that [onInScope] claims, by returning true, is consumed before
 * the text field sees it. Shows [cursor] on hover.
 */
@Composable
internal fun HyphenPointerSurface(
    span: MarkupStyleRange,
    onHoverChange: (Boolean) -> Unit,
    onInScope: (isCtrl: Boolean, isRight: Boolean, offset: Offset) -> Boolean,
    cursor: PointerIcon = PointerIcon.Text,
    content: @Composable () -> Unit,
) {
    val onEvent = remember(span, onHoverChange, onInScope) {
        { event: PointerEvent ->
            when (event.type) {
                PointerEventType.Enter -> onHoverChange(true)
                PointerEventType.Exit -> onHoverChange(false)
                PointerEventType.Press -> {
                    val modifiers = event.keyboardModifiers
                    val claimed = onInScope(
                        modifiers.isCtrlPressed || modifiers.isMetaPressed,
                        event.buttons.isSecondaryPressed,
                        event.changes.first().position,
                    )
                    if (claimed) event.changes.forEach { it.consume() }
                }
            }
        }
    }
    // The shared node comes last, so it is the node that hit testing asks about its siblings.
    Box(Modifier.fillMaxSize().pointerHoverIcon(cursor).then(SharedPointerInputElement(PointerEventPass.Initial, onEvent))) {
        content()
    }
}

private data class SharedPointerInputElement(
    val pass: PointerEventPass,
    val onEvent: (PointerEvent) -> Unit,
) : ModifierNodeElement<SharedPointerInputNode>() {
    override fun create() = SharedPointerInputNode(pass, onEvent)

    override fun update(node: SharedPointerInputNode) {
        node.pass = pass
        node.onEvent = onEvent
    }
}
