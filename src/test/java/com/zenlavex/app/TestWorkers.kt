package com.zenlavex.app

import android.content.Context
import java.net.URI
import org.robolectric.RuntimeEnvironment
import worker.StandInWorker

/**
 * The two stand-in workers (stubs/worker) that WorkerRouter.WORKERS points at in tests. Call
 * ensureStarted() from a @BeforeClass companion method: it sets the "rajflix.workers" property,
 * which WorkerRouter reads once, before Robolectric creates the application. reset() in @Before.
 */
object TestWorkers {
    private const val PROPERTY = "rajflix.workers"
    private const val OWNER = "rajflix.workers.owner"

    val first = StandInWorker()
    val second = StandInWorker()
    private val stopBoth = Runnable { first.stop(); second.stop() }

    /**
     * Each Robolectric sandbox has its own class loader, so its own copy of this object and of
     * WorkerRouter; the stand-ins of the sandbox that ran last own the ports, so every WorkerRouter
     * keeps the one URL list that the property gave first.
     */
    fun ensureStarted() {
        val props = System.getProperties()
        synchronized(props) {
            if (props[OWNER] !== stopBoth) (props[OWNER] as? Runnable)?.run()
            props[OWNER] = stopBoth
            val ports = System.getProperty(PROPERTY)?.split(',')?.map { URI(it.trim()).port }
            first.start(ports?.get(0) ?: 0)
            second.start(ports?.get(1) ?: 0)
            System.setProperty(PROPERTY, "${first.baseUrl()},${second.baseUrl()}")
        }
        check(WorkerRouter.WORKERS == listOf(first.baseUrl(), second.baseUrl())) {
            "WorkerRouter was initialised before TestWorkers.ensureStarted(); call it from @BeforeClass"
        }
    }

    /** Both stand-ins running and back to their catalogue; WorkerRouter back to worker 0. */
    fun reset() {
        ensureStarted()
        first.reset()
        second.reset()
        RuntimeEnvironment.getApplication().getSharedPreferences("rajflix_worker_prefs", Context.MODE_PRIVATE)
            .edit().clear().commit()
        // Test code only: WorkerRouter keeps its index, round robin and cooldown in private fields.
        field("cachedIndex").setInt(null, -1)
        field("apiRoundRobinCounter").setInt(null, 0)
        field("lastRotateAtMs").setLong(null, 0L)
    }

    private fun field(name: String) = WorkerRouter::class.java.getDeclaredField(name).apply { isAccessible = true }
}
