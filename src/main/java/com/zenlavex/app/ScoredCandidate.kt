package com.zenlavex.app

/** A "more like this" title found on the worker, ranked by [score] (higher first). */
class ScoredCandidate(
    val file: DetailsActivity.MediaFile,
    val title: String,
    val poster: String,
    val score: Double
)
