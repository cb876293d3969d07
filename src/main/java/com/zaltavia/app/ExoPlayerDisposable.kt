/*
 * Stops and then releases the given ExoPlayer when the effect that returned this result leaves
 * composition.
 */
package com.zaltavia.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class ExoPlayerDisposable(
    private val player: ExoPlayer
) : DisposableEffectResult {
    override fun dispose() {
        player.stop()
        player.release()
    }
}
