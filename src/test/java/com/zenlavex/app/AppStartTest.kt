/*
 * Launches the app from its splash screen under Robolectric against two local test workers and
 * checks the hand-over. The splash starts the main screen and finishes, the main screen loads the
 * second worker's root page, and after the page-finished callback a dialog is showing. The test
 * then renders the window to a PNG, scrapes the catalogue link texts from the served page, and
 * prints the visible texts of the screen, the dialog and the catalogue.
 */
package com.zenlavex.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import java.net.URL
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The README's start command: the app from its launcher against the two stand-in workers. Saves a
 * picture of the main screen to target/main-screen.png and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStartTest {
    companion object {
        @BeforeClass @JvmStatic fun workers() = TestWorkers.ensureStarted()
    }

    @Before fun reset() = TestWorkers.reset()

    @Test fun launcherOpensTheMainScreenOnTheActiveWorkersCatalogue() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertTrue(splash.isFinishing)

        // Passing the splash's intent starts the main screen the way the launcher hand-over would;
        // visible attaches the window so that it has a size to draw.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().visible().get()
        val web = shadowOf(main.binding.webView)
        val page = web.lastLoadedUrl
        // Worker 1 was active, so this session starts on worker 2.
        assertEquals("${TestWorkers.second.baseUrl()}/", page)
        // Robolectric's WebView loads nothing: the page finishing is told to the app as a WebView would.
        web.webViewClient.onPageFinished(main.binding.webView, page)
        // Advances the main looper's clock two seconds so that work posted with a delay after the
        // page finishes, such as the dialog, has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing == true)

        val root = main.window.decorView
        // At 360 by 640 dp and xhdpi the picture is 720 by 1280 pixels, and native graphics mode
        // draws real pixels into it.
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        File("target/main-screen.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }

        // The page is fetched over HTTP, not through the WebView; for example, <a href="/v"
        // class="video">Some Movie</a> yields Some Movie.
        val catalogue = Regex("<a[^>]*class=\"video\"[^>]*>([^<]+)</a>")
            .findAll(URL(page).readText()).map { it.groupValues[1] }.toList()
        assertTrue(catalogue.isNotEmpty())
        println("Main screen (target/main-screen.png), page $page")
        println("Screen texts: " + texts(root).joinToString(" | "))
        println("First-run dialog: " + texts(ShadowDialog.getLatestDialog().window!!.decorView).joinToString(" | "))
        println("Catalogue: " + catalogue.joinToString(" | "))
    }

    /**
     * Collects non-blank TextView texts depth first, skipping any view that is not shown,
     * including one with a hidden ancestor, together with its subtree.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
