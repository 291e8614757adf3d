/*
 * One theme from the feed: package, counts, rating and description.
 */
package com.ellaro.base.model

data class Theme(
    val name: String?,
    val packageName: String,
    val downloads: Int,
    val reviews: Int,
    val rating: Float,
    val description: String
)
