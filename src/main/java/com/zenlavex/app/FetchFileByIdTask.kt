package com.zenlavex.app

import android.view.View
import android.widget.Toast
import java.net.URLEncoder
import org.json.JSONObject

/**
 * Fetches file metadata by ID from the worker and binds it, looking up a manual poster when the file has none.
 */
internal class FetchFileByIdTask(
    private val fileId: String,
    private val detailsActivity: DetailsActivity,
) : () -> Unit {

    override fun invoke() {
        // The ID is form-encoded as UTF-8 so reserved characters survive the POST body.
        val body = "id=" + URLEncoder.encode(fileId, "UTF-8")
        val result = WorkerRouter.fetchTextWithFailover(detailsActivity, "/0:fallback", "POST", body)
        // The manual poster lookup is a worker call, so it runs here, off the main thread, and
        // only when the file has no poster of its own.
        val lookedUpPoster = try {
            result?.let { detailsActivity.jsonToMediaFile(JSONObject(it.second)) }
                ?.takeIf { it.manualPoster.isBlank() }?.let { detailsActivity.fetchManualPosterUrl(it.id) }
        } catch (_: Exception) { null }
        detailsActivity.mainHandler.post {
            if (detailsActivity.isFinishing || detailsActivity.isDestroyed) return@post
            // The spinner is hidden before the result is checked, so it clears on failure too.
            detailsActivity.binding.progressDetailsLoading.visibility = View.GONE
            if (result == null) {
                Toast.makeText(detailsActivity, "Could not load file from server", Toast.LENGTH_SHORT).show()
                return@post
            }
            try {
                val mf = detailsActivity.jsonToMediaFile(JSONObject(result.second))
                // A blank or null lookup keeps the file unchanged.
                val manualPoster = if (mf.manualPoster.isBlank()) lookedUpPoster else mf.manualPoster
                val resolved = if (!manualPoster.isNullOrBlank()) {
                    mf.copy(manualPoster = manualPoster)
                } else {
                    mf
                }
                detailsActivity.activeFile = resolved
                detailsActivity.recommendationCategory = resolved.contentCategory
                detailsActivity.sourceFileId = resolved.id
                detailsActivity.selectedFileId = resolved.id
                // The variant list is reset to this single file.
                detailsActivity.allVariants.clear()
                detailsActivity.allVariants.add(resolved)
                detailsActivity.bindInitialUi(resolved, null)
                detailsActivity.fetchWorkerDataForFile(resolved)
            } catch (_: Exception) {
                Toast.makeText(detailsActivity, "Invalid response from server", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
