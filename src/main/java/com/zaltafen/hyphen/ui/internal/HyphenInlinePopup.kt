package com.zaltafen.hyphen.ui.internal

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties

/**
 * A popup container for inline content.
 *
 * Centres the content horizontally beneath the anchor and clamps to the window bounds so it
 * doesn't clip near the screen's edges. Dismisses on clicks outside and the back key.
 */
@Composable
internal fun HyphenInlinePopup(
    onDismiss: (() -> Unit)? = {},
    focusable: Boolean = false,
    content: @Composable () -> Unit,
) {
    // Nothing from the parameters is captured, so one provider kept across recompositions is
    // enough.
    val positionProvider = remember {
        object : PopupPositionProvider {
            override fun calculatePosition(
                anchorBounds: IntRect,
                windowSize: IntSize,
                layoutDirection: LayoutDirection,
                popupContentSize: IntSize,
            ): IntOffset {
                // These are raw pixels, not dp, so the margins do not scale with screen density.
                val padding = 8
                val gap = 4

                // Clamp to [padding, maxX] even if the popup is wider than the window:
                // coerceIn throws when min > max, so guard the upper bound.
                val maxX = (windowSize.width - popupContentSize.width - padding).coerceAtLeast(padding)
                // Worked example: anchor left 100, width 50, popup width 150 gives 100 + (50 -
                // 150) / 2 = 50; odd differences truncate toward zero.
                val desiredX = anchorBounds.left + (anchorBounds.width - popupContentSize.width) / 2
                val x = desiredX.coerceIn(padding, maxX)

                // Position below the anchor unless it would go off-screen - then above.
                val desiredY = anchorBounds.bottom + gap
                val y = if (desiredY + popupContentSize.height > windowSize.height - padding) {
                    // This can go negative when there is no room above either; the final clamp
                    // then pins it to padding, which may overlap the anchor.
                    anchorBounds.top - popupContentSize.height - gap
                } else {
                    desiredY
                }

                // Same guard for the vertical axis.
                val maxY = (windowSize.height - popupContentSize.height - padding).coerceAtLeast(padding)
                return IntOffset(
                    x = x,
                    y = y.coerceIn(padding, maxY),
                )
            }
        }
    }

    Popup(
        popupPositionProvider = positionProvider,
        onDismissRequest = onDismiss,
        properties = PopupProperties(
            focusable = focusable,
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
        ),
    ) {
        content()
    }
}
