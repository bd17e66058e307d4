/*
 * Shows a dialog with a field for the link text and one for its url. It reports the result through
 * onSave, the pair that HyphenTextState.updateLink takes, or through onDismiss.
 */
package com.zaltafen.hyphen.ui.link

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import com.zaltafen.hyphen.Res
import com.zaltafen.hyphen.link_24dp
import com.zaltafen.hyphen.link_off_24dp
import org.jetbrains.compose.resources.painterResource

/**
 * Edits the text and url of a link. Save needs a text; Remove link saves the text with a blank
 * url, which drops the link.
 */
@Composable
fun LinkEditDialog(
    initialText: String,
    initialUrl: String,
    onDismiss: () -> Unit,
    onSave: (text: String, url: String) -> Unit,
) {
    // Because remember has no keys, the initial values are read on the first composition only;
    // later changes to initialText or initialUrl do not reset the fields.
    var text by remember { mutableStateOf(initialText) }
    var url by remember { mutableStateOf(initialUrl) }
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = { Icon(painterResource(Res.drawable.link_24dp), null, tint = Color.Unspecified) },
        title = { Text("Edit link") },
        text = {
            Column {
                // Single-line fields keep Enter from adding line breaks to the link text.
                OutlinedTextField(text, { text = it }, label = { Text("Text") }, singleLine = true)
                OutlinedTextField(url, { url = it }, label = { Text("URL") }, singleLine = true)
            }
        },
        confirmButton = { TextButton(onClick = { onSave(text, url) }, enabled = text.isNotBlank()) { Text("Save") } },
        dismissButton = {
            Row {
                // This passes initialText rather than the edited text, so edits made in the text
                // field are dropped when the link is removed.
                TextButton(onClick = { onSave(initialText, "") }) {
                    Icon(painterResource(Res.drawable.link_off_24dp), null, tint = Color.Unspecified)
                    Text("Remove link")
                }
                // Cancel only dismisses, so neither the text nor the url changes.
                TextButton(onClick = onDismiss) { Text("Cancel") }
            }
        },
    )
}
