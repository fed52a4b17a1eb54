package com.zenlavex.app

/**
 * Clears the inline player's recovering flag.
 */
class ResetInlineRecoveryAction(
    private val activity: MainActivity
) : () -> Unit {

    /**
     * Can be passed wherever a no-argument callback is expected.
     */
    override fun invoke() {
        activity.isInlineRecovering = false
    }
}
