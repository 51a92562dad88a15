/*
 * Data class of five nullable fields and a required timestamp, typed as TuningParams.
 */
package de.pellatec.truth

data class LocationKey(
    val title: String?,
    val subtitle: String?,
    val url: String?,
    val imageUrl: String?,
    val count: Int?,
    val timestamp: Long,
) : TuningParams
