/*
 * A pass-through launch screen with no layout.
 */
package com.zenlavex.app

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

/**
 * Opens MainActivity right away and finishes.
 */
class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing drops it from the back stack, so Back never returns here.
        finish()
    }
}
