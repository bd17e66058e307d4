package com.zaltafen.hyphen.ui.internal

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.node.PointerInputModifierNode
import androidx.compose.ui.unit.IntSize

/**
 * A lightweight PointerInputModifierNode that opts into sharePointerInputWithSiblings().
 * Events of the configured [pass] are forwarded to onEvent without further filtering;
 * callers that need range-aware filtering must handle it inside onEvent.
 */
internal class SharedPointerInputNode(
    var pass: PointerEventPass,
    var onEvent: (PointerEvent) -> Unit,
) : Modifier.Node(), PointerInputModifierNode {

    /**
     * Returning true lets overlapping sibling nodes receive these events too.
     */
    override fun sharePointerInputWithSiblings() = true

    override fun onPointerEvent(pointerEvent: PointerEvent, pass: PointerEventPass, bounds: IntSize) {
        // Called once per pass; the check forwards each event exactly once.
        if (pass == this.pass) onEvent(pointerEvent)
    }

    /**
     * Holds no gesture state, so there is nothing to reset.
     */
    override fun onCancelPointerInput() {}
}
