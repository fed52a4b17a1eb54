package com.zenlavex.app

import android.content.Context
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WorkerFailoverTest {
    companion object {
        @BeforeClass @JvmStatic fun up() = TestWorkers.ensureStarted()
    }

    private val context: Context get() = RuntimeEnvironment.getApplication()
    private val first get() = TestWorkers.first
    private val second get() = TestWorkers.second

    @Before fun setUp() = TestWorkers.reset()

    /** The three calls DetailsActivity makes: search, folder listing, file by id. */
    private fun calls() = listOf(
        WorkerRouter.fetchTextWithFailover(context, "/0:search", "POST", "q=Some+Movie+2019&page_index=0"),
        WorkerRouter.fetchTextWithFailover(context, "/0:fallback", "POST", "id=fld-dh-s1&type=folder&page_index=0&page_size=1000"),
        WorkerRouter.fetchTextWithFailover(context, "/0:fallback", "POST", "id=mv-some-1080"),
    )

    private fun names(body: String): List<String> {
        val files = JSONObject(body).getJSONObject("data").getJSONArray("files")
        return (0 until files.length()).map { files.getJSONObject(it).getString("name") }
    }

    private fun assertCatalogue(answers: List<Pair<String, String>?>) {
        assertEquals(
            listOf("Some.Movie.2019.1080p.WEB-DL.Hindi.English.AAC.mkv", "Some.Movie.2019.720p.WEB-DL.Hindi.English.AAC.mkv"),
            names(answers[0]!!.second),
        )
        assertEquals((4 downTo 1).map { "Dark.Hollow.S01E0$it.1080p.WEB-DL.Hindi.English.mkv" }, names(answers[1]!!.second))
        assertEquals("Some.Movie.2019.1080p.WEB-DL.Hindi.English.AAC.mkv", JSONObject(answers[2]!!.second).getString("name"))
    }

    @Test
    fun planLimitedWorkerFailsOverToTheSecond() {
        assertEquals(listOf(first.baseUrl(), second.baseUrl()), WorkerRouter.WORKERS)
        val healthy = calls()
        assertCatalogue(healthy)
        // Balanced order spreads first attempts over both workers.
        assertEquals(setOf(first.baseUrl(), second.baseUrl()), healthy.map { it!!.first }.toSet())
        assertEquals(0, WorkerRouter.getActiveIndex(context))

        first.setPlanLimit(true)
        val limited = calls()
        assertCatalogue(limited)
        assertEquals(List(3) { second.baseUrl() }, limited.map { it!!.first })
        assertTrue(first.requestLog().any { it.startsWith("POST /0:") })
        assertEquals(1, WorkerRouter.getActiveIndex(context))
        assertEquals(second.baseUrl(), WorkerRouter.getBaseUrl(context))
    }

    @Test
    fun limitSignaturesAndStatuses() {
        listOf("Error 1027 | This worker exceeded resource limits", "429 Too Many Requests", "<div id=\"cf-error-details\">")
            .forEach { assertTrue(it, WorkerRouter.isPlanLimitBody(it)) }
        val listing = WorkerRouter.fetchTextWithFailover(context, "/0:search", "POST", "q=Dark+Hollow")!!.second
        assertFalse(WorkerRouter.isPlanLimitBody(listing))
        assertFalse(WorkerRouter.isPlanLimitBody(""))
        assertTrue(WorkerRouter.isPlanLimitResponse(503))
        assertTrue(WorkerRouter.isPlanLimitResponse(200, "Daily limit reached"))
        assertFalse(WorkerRouter.isPlanLimitResponse(404, "{}"))
    }

    @Test
    fun rewriteSwapsOnlyTheBaseOfKnownWorkers() {
        WorkerRouter.rotateWorker(context, force = true)
        val path = "/download/mv-some-1080/Some.Movie.mkv?dl=1#t"
        assertEquals(second.baseUrl() + path, WorkerRouter.rewriteUrlToActiveWorker(context, first.baseUrl() + path))
        // An unknown host loses its path: only the active base comes back.
        assertEquals(second.baseUrl(), WorkerRouter.rewriteUrlToActiveWorker(context, "https://cdn.other.example$path"))
    }

    @Test
    fun deadWorkerRotates() {
        first.stop()
        val answer = WorkerRouter.fetchTextWithFailover(context, "/0:fallback", "POST", "id=mv-some-1080")
        assertEquals(second.baseUrl(), answer!!.first)
        assertEquals(1, WorkerRouter.getActiveIndex(context))
    }
}
