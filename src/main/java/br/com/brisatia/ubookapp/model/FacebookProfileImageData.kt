/*
 * Serializable holder for the single url string inside the image wrapper.
 */
package br.com.brisatia.ubookapp.model

import kotlinx.serialization.Serializable

@Serializable
data class FacebookProfileImageData(
    val url: String
)
