/*
 * Names the three notification choices: NONE, ALL and TRENDING.
 */
package com.zenlavex.app

enum class NotificationMode {
    NONE,
    ALL,
    TRENDING
}
