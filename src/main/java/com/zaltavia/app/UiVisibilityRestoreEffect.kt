/*
 * On dispose, restores the saved system UI visibility flags on the decor view, if one exists.
 */
package com.zaltavia.app

import android.view.View
import androidx.compose.runtime.DisposableEffectResult

internal class UiVisibilityRestoreEffect(
    private val decor: View?,
    private val flags: Int
) : DisposableEffectResult {
    override fun dispose() {
        decor?.systemUiVisibility = flags
    }
}
