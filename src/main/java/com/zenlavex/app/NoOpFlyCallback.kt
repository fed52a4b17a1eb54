package com.zenlavex.app

/** Completion callback for the nav fly animation that does nothing. */
internal object NoOpFlyCallback : () -> Unit {
    override fun invoke() {}
}
