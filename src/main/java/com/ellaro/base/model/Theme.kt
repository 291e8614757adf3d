package com.ellaro.base.model

data class Theme(
    val name: String?,
    val pckag: String,
    val downloads: Int,
    val reviews: Int,
    val rating: Float,
    val description: String
)
