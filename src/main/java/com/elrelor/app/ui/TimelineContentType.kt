package com.elrelor.app.ui

// TimelineContentType — the content type that items() gives by default: null for every item.
internal val TimelineContentType: (Any?) -> Nothing? = { null }
