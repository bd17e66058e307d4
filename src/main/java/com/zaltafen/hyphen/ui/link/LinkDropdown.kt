/*
 * Shows the Open and Edit menu for a link at the point where it was pressed, leaving both actions
 * to the caller's callbacks.
 */
package com.zaltafen.hyphen.ui.link

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.round
import com.zaltafen.hyphen.Res
import com.zaltafen.hyphen.edit_square_24dp
import com.zaltafen.hyphen.model.MarkupStyleRange
import com.zaltafen.hyphen.open_in_new_24dp
import org.jetbrains.compose.resources.painterResource

/**
 * The menu of a link, at the pressed [offset]: Open follows it, Edit asks for its dialog.
 */
@Composable
fun LinkDropdown(
    span: MarkupStyleRange,
    offset: Offset,
    onDismiss: () -> Unit,
    onOpen: () -> Unit,
    onEdit: (MarkupStyleRange) -> Unit,
) {
    // The menu anchors to this box, so offsetting the box by the rounded press position in pixels
    // opens the menu at the press point.
    Box(Modifier.offset { offset.round() }) {
        // The menu is open for as long as this is composed; closing it is left to the caller
        // through onDismiss.
        DropdownMenu(expanded = true, onDismissRequest = onDismiss) {
            // An Unspecified tint keeps the icon resource's own colours.
            DropdownMenuItem(
                text = { Text("Open") },
                onClick = onOpen,
                leadingIcon = { Icon(painterResource(Res.drawable.open_in_new_24dp), null, tint = Color.Unspecified) },
            )
            // The span is passed back, so the caller knows which link to edit.
            DropdownMenuItem(
                text = { Text("Edit") },
                onClick = { onEdit(span) },
                leadingIcon = { Icon(painterResource(Res.drawable.edit_square_24dp), null, tint = Color.Unspecified) },
            )
        }
    }
}
