package com.zaltafen.hyphen.ui.mention

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import com.zaltafen.hyphen.model.MarkupStyle
import com.zaltafen.hyphen.model.MarkupStyleRange

@Immutable
data class HyphenMentionConfig(
    /**
     * The mentions offered for the query typed after `@`.
     */
    val suggestions: (String) -> List<MarkupStyle.Mention> = { emptyList() },
    /**
     * Called when the user clicks a mention.
     */
    val onMentionClick: (MarkupStyle.Mention) -> Unit = {},
    /**
     * Content of the card shown while the pointer rests on a mention.
     */
    val hoverCardContent: @Composable (MarkupStyle.Mention) -> Unit = { MentionCard(it) },
    /**
     * Custom content for the mention dropdown, opened by a right click.
     * Parameters: mention range, press offset, dismiss callback.
     */
    val dropdownContent: (@Composable (
        span: MarkupStyleRange,
        pressOffset: Offset,
        dismiss: () -> Unit,
    ) -> Unit)? = null,
)

@Composable
private fun MentionCard(mention: MarkupStyle.Mention) {
    Surface(shape = MaterialTheme.shapes.small, shadowElevation = 4.dp) {
        Column(Modifier.padding(12.dp)) {
            Text("@${mention.name}", style = MaterialTheme.typography.titleSmall)
            Text(mention.id, style = MaterialTheme.typography.bodySmall)
        }
    }
}
