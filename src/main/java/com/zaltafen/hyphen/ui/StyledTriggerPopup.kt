/*
 * Lists the mention suggestions for the `@` trigger in an inline popup, one row per mention
 * labelled `@name`, and hands a clicked mention to the trigger state's onSelect, which
 * InlineContentHost wires to HyphenTextState.insertMention.
 */
package com.zaltafen.hyphen.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.width
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zaltafen.hyphen.model.TriggerState
import com.zaltafen.hyphen.ui.internal.HyphenInlinePopup

/**
 * The default list of mention suggestions under the `@` trigger; a click picks one.
 */
@Composable
fun StyledTriggerPopup(triggerState: TriggerState) {
    // With no suggestions nothing is composed, so no empty surface appears under the cursor.
    if (triggerState.suggestions.isEmpty()) return
    HyphenInlinePopup {
        Surface(shape = MaterialTheme.shapes.small, shadowElevation = 4.dp) {
            // IntrinsicSize.Max makes the column as wide as its widest row, so every item shares
            // one width.
            Column(Modifier.width(IntrinsicSize.Max)) {
                for (mention in triggerState.suggestions) {
                    DropdownMenuItem(text = { Text("@${mention.name}") }, onClick = { triggerState.onSelect(mention) })
                }
            }
        }
    }
}
