package com.elrelor.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember

// LanguagePickerCard — column content of LanguagePickerItem.
internal class LanguagePickerCard(
    private val onLanguageChange: (String) -> Unit,
    private val languageTag: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Reading selectedTag here subscribes this card to the tag, so it recomposes when a new
        // tag is stored.
        val selectedTag by languageTag
        // Kept per onLanguageChange: stores the picked tag, then forwards it.
        val selectTag: (String) -> Unit = remember(onLanguageChange) {
            { tag: String ->
                languageTag.value = tag
                // The local tag is written before forwarding, so the shown selection changes
                // whatever onLanguageChange does.
                onLanguageChange(tag)
            }
        }
        LanguagePicker(selectedTag, selectTag)
    }
}
