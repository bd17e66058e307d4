/*
 * Draws a checkbox inside editor text. It shows as checked when the style is CheckboxChecked, and
 * it scales with the text's font size. The visible Checkbox only displays its state. Taps go to a
 * transparent box laid over it, which calls toggleCheckbox on the text state at startIndex.
 */
package com.zaltafen.hyphen.ui.checkbox

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Checkbox
import androidx.compose.material3.LocalRippleConfiguration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zaltafen.hyphen.model.MarkupStyle
import com.zaltafen.hyphen.state.HyphenTextState

@Composable
internal fun InlineCheckbox(style: MarkupStyle, startIndex: Int, state: HyphenTextState, textStyle: TextStyle) {
    val fontSize = textStyle.fontSize
    // Sizes not in sp fall back to 16sp, so the scale always has a value.
    val effectiveFontSize = if (fontSize.isSp) fontSize else 16.sp
    // At 16sp the scale is 1. For example, 20sp gives 1.25, so the Box scales by 0.85 × 1.25 ≈
    // 1.06.
    val fontSizeScale = effectiveFontSize.value / 16f

    CompositionLocalProvider(LocalRippleConfiguration provides null) {
        Box(
            modifier = Modifier.scale(0.85f * fontSizeScale),
            contentAlignment = Alignment.TopStart
        ) {
            // With onCheckedChange set to null, the Checkbox only displays its state, and toggling
            // comes from the overlay.
            Checkbox(
                checked = style is MarkupStyle.CheckboxChecked,
                onCheckedChange = null,
                enabled = true
            )

            // Invisible tap target laid over the checkbox that toggles it in the text state
            val gestureSource = remember { MutableInteractionSource() }
            // The lambda is rebuilt whenever state or startIndex changes, so a tap always toggles
            // the current position.
            val onToggle: () -> Unit = remember(state, startIndex) {
                { state.toggleCheckbox(startIndex) }
            }
            // This box is declared after the Checkbox, so it sits on top and receives the taps.
            Box(
                modifier = Modifier
                    .size(24.dp)
                    .pointerHoverIcon(PointerIcon.Hand)
                    .clickable(
                        interactionSource = gestureSource,
                        indication = null,
                        role = null,
                        onClickLabel = null,
                        onClick = onToggle
                    )
            )
        }
    }
}
