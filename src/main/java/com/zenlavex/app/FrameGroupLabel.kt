package com.zenlavex.app

/** Label for a frame group: its 1-based index. */
internal object FrameGroupLabel : (Int) -> CharSequence {
    /**
     * Groups are 0-based, so index 0 shows as "1".
     */
    private fun label(groupIndex: Int): String {
        return (groupIndex + 1).toString()
    }

    override fun invoke(groupIndex: Int): CharSequence {
        return label(groupIndex)
    }
}
