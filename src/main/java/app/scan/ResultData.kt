package app.scan

/** What a started camera reports: its preview texture and the preview's size. */
class ResultData(val textureId: Long, val width: Double, val height: Double)
