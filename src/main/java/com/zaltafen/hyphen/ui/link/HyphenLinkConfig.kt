package com.zaltafen.hyphen.ui.link

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.ui.geometry.Offset
import com.zaltafen.hyphen.model.MarkupStyleRange

@Immutable
data class HyphenLinkConfig(
    /**
     * Called when the user follows a link.
     */
    val onFollowLink: ((String) -> Unit)? = null,
    /**
     * Custom content for the link dropdown.
     * Parameters: link range, press offset, dismiss callback, dialog-request callback.
     */
    val dropdownContent: (@Composable (
        span: MarkupStyleRange,
        pressOffset: Offset,
        dismiss: () -> Unit,
        showDialog: (MarkupStyleRange) -> Unit,
    ) -> Unit)? = null,
    /**
     * Custom content for the link dialog.
     * Parameters: link range, dismiss callback, confirm callback.
     */
    val dialogContent: (@Composable (
        span: MarkupStyleRange,
        onDismiss: () -> Unit,
        onConfirm: (text: String, url: String) -> Unit,
    ) -> Unit)? = null,
)
