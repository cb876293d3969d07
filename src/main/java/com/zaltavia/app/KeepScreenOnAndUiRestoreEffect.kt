/*
 * When disposed, turns keep-screen-on off and restores the saved system UI flags.
 */
package com.zaltavia.app

import android.view.View
import androidx.compose.runtime.DisposableEffectResult

internal class KeepScreenOnAndUiRestoreEffect(
    private val decor: View?,
    private val prevFlags: Int
) : DisposableEffectResult {
    override fun dispose() {
        // A null decor makes both assignments no-ops.
        decor?.keepScreenOn = false
        decor?.systemUiVisibility = prevFlags
    }
}
