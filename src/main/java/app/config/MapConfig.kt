/*
 * Reads map dimensions and a starting center out of a JSON config, from the sub-object keyed by
 * the text of resolution. Every getter rereads config on each access, so setting resolution
 * switches all their results at once.
 */
package app.config

import org.json.JSONObject

import app.geometry.MapLayer
import uk.co.teldera.isubway.utils.Utils.TileResolution

class MapConfig (@JvmField val config: JSONObject) {

    /** The same object, for Java callers that read it as a field. */
    @JvmField val json: JSONObject = config

    /**
     * While this is null, the lookup key becomes the string "null".
     */
    @JvmField
    var resolution: TileResolution? = null

    /**
     * Null without a resolution entry, 0 if the entry has no mapHeight, and a mapHeight of 1200
     * gives 600.
     */
    val halfHeight: Int?
        get() = config.optJSONObject(resolution.toString())?.optInt("mapHeight")?.div(2)

    val halfWidth: Int?
        get() = config.optJSONObject(resolution.toString())?.optInt("mapWidth")?.div(2)

    /**
     * With a centerPoint object, uses its defaultXPos and defaultYPos; otherwise a quarter of
     * mapWidth and mapHeight, so 2000 by 1600 gives (500, 400). Null if the resolution entry is
     * missing.
     */
    val centerPoint: MapLayer?
        get() {
            var xPos: Int? = null
            var yPos: Int? = null

            val mapResolution = config.optJSONObject(resolution.toString())

            if (mapResolution != null && mapResolution.has("centerPoint")) {
                xPos = config.optJSONObject(resolution.toString())?.optJSONObject("centerPoint")?.optInt("defaultXPos")
            } else {
                val mapWidth = config.optJSONObject(resolution.toString())?.optInt("mapWidth")
                if (mapWidth != null) xPos = mapWidth / 4
            }

            if (xPos != null) {
                if (mapResolution != null && mapResolution.has("centerPoint")) {
                    yPos = config.optJSONObject(resolution.toString())?.optJSONObject("centerPoint")?.optInt("defaultYPos")
                } else {
                    val mapHeight = config.optJSONObject(resolution.toString())?.optInt("mapHeight")
                    if (mapHeight != null) yPos = mapHeight / 4
                }

                if (yPos != null) {
                    return MapLayer(xPos, yPos, 1)
                }
            }

            return null
        }

    val id: String
        get() = config.optString("id")

    /**
     * "accessible", "beta" or the map's own kind; a missing type gives "".
     */
    val type: String
        get() = config.optString("type")
}
