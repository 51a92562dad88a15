/*
 * Drawable that fills the left and right thirds of its bounds with one color and leaves the middle
 * unpainted; alpha and color filter go through the shared Paint.
 */
package app.ui

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

class TripleBarDrawable(val color: Int) : Drawable() {
    val paint = Paint()
    override fun draw(canvas: Canvas) {
        val w = bounds.width()
        val h = bounds.height()
        // Integer division: width 100 gives d = 33, so the bars span 0 to 33 and 66 to 100.
        val d = w / 3
        paint.color = color
        // left bar
        canvas.drawRect(0f, 0f, d.toFloat(), h.toFloat(), paint)
        // right bar
        canvas.drawRect(d * 2.toFloat(), 0f, w.toFloat(), h.toFloat(), paint)
    }

    override fun setAlpha(i: Int) {
        paint.alpha = i
    }

    override fun getOpacity(): Int {
        return PixelFormat.OPAQUE
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }
}
