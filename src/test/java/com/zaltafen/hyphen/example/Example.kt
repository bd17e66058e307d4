/*
 * Opens a desktop window with the editor filling it, over a starting markdown text that uses every
 * style. It prints the markdown after each change and the URL of each followed link. Typing @ asks
 * the mention config for suggestions, which come from a fixed list filtered by name prefix.
 */
package com.zaltafen.hyphen.example

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import com.zaltafen.hyphen.model.MarkupStyle
import com.zaltafen.hyphen.state.HyphenTextState
import com.zaltafen.hyphen.ui.HyphenBasicTextEditor
import com.zaltafen.hyphen.ui.link.HyphenLinkConfig
import com.zaltafen.hyphen.ui.mention.HyphenMentionConfig

/**
 * The filter below ignores case, so a query of "a" matches both Ada and Alan.
 */
private val people = listOf(
    MarkupStyle.Mention("ada", "Ada"),
    MarkupStyle.Mention("alan", "Alan"),
    MarkupStyle.Mention("grace", "Grace"),
)

/**
 * A window with the editor over markdown in every style. Prints the markdown after each change
 * and each followed link (Ctrl+click, or Open in a link's menu).
 */
fun main() = application {
    Window(onCloseRequest = ::exitApplication, title = "Hyphen example") {
        // remember keeps one state across recompositions, so edits are not lost when the window
        // content recomposes.
        val state = remember {
            HyphenTextState(
                "**Bold**, *italic*, a [link](https://example.com) and [@Ada](mention:ada).\n" +
                    "> A quote\n- [ ] Something to do\n- [x] Something done\nType @ to mention someone.",
            )
        }
        HyphenBasicTextEditor(
            state,
            Modifier.fillMaxSize(),
            linkConfig = HyphenLinkConfig(onFollowLink = { println("Followed link: $it") }),
            mentionConfig = HyphenMentionConfig(
                suggestions = { query -> people.filter { it.name.startsWith(query, ignoreCase = true) } },
            ),
            onMarkdownChange = { println("Markdown: $it") },
        )
    }
}
