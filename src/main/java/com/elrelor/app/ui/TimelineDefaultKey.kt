package com.elrelor.app.ui

// TimelineDefaultKey — default per-item function of items(): returns null for every item.
internal val TimelineDefaultKey: (Any?) -> Nothing? = { null }
