package com.elrelor.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.elrelor.app.R

// Once granted, the card leads to the app details screen instead of requesting again.
@Composable
internal fun LazyItemScope.LocationPermissionItem(locationOk: Boolean, onOpenAppDetails: () -> Unit, onRequestLocation: () -> Unit) {
    // One locationOk value sets both the shown status and the callback, so the two always agree.
    BigPermissionCard(
        stringResource(R.string.perm_location_title),
        stringResource(R.string.perm_location_desc),
        locationOk,
        if (locationOk) onOpenAppDetails else onRequestLocation
    )
}
