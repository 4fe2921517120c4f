/*
 * Draws a card-scanning overlay: a translucent scrim over the whole view, a rounded cutout sized
 * to a card's aspect ratio, a stroked frame with corner marks and, while scanning, an amber
 * segment that loops around the frame. onSizeChanged computes frameRect and measures the frame
 * outline, and onDraw and frameRectNormalized both depend on that. startProgress and stopProgress
 * start and cancel the looping animator. setDetected switches the frame to the detected paint and
 * stops the progress.
 */
package com.sellarel.jlimomapprototype.cardscanner.internal.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

import androidx.core.content.ContextCompat

import com.sellarel.jlimomapprototype.cardscanner.R

/**
 * Lightweight overlay with cutout framing for credit card scanning.
 */
class CardFrameOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val scrimPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = 0x77000000
    }

    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // Stroke widths scale by display density, so 3f is 3 dp; e.g. density 2.0 gives 6 px.
        strokeWidth = 3f * context.resources.displayMetrics.density
        color = ContextCompat.getColor(context, R.color.white)
    }

    private val detectedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 4f * context.resources.displayMetrics.density
        // The colour is looked up by name at runtime; getIdentifier returns 0 when no such
        // resource exists, which selects the fixed fallback colour.
        val teal = resources.getIdentifier("material_teal_200", "color", context.packageName)
        color = if (teal != 0) {
            ContextCompat.getColor(context, teal)
        } else {
            0xff00c853.toInt()
        }
    }

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 4f * context.resources.displayMetrics.density
        color = 0xffffc107.toInt()
        strokeCap = Paint.Cap.ROUND
    }

    private val frameRect = RectF()
    private val path = Path()

    /**
     * Width-to-height ratio of the frame; e.g. a 1000 px wide frame is about 631 px tall.
     */
    private val cardAspect = 1.585f
    private var detected = false
    private var showProgress = false
    private var progress = 0f
    private var progressAnimator: ValueAnimator? = null

    private val framePath = Path()
    private val segmentPath = Path()
    private val pathMeasure = PathMeasure()
    private var pathLength = 0f

    fun startProgress() {
        // A second call while the animation runs is ignored, so only one animator exists and
        // progress does not restart.
        if (progressAnimator != null) {
            return
        }
        showProgress = true
        progressAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 2000L
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            // Each frame stores the 0..1 fraction and redraws; with a 2000 ms linear cycle the
            // segment goes once around the frame every two seconds.
            addUpdateListener { animator ->
                progress = animator.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    /**
     * With no animator running, this only clears the flag and redraws.
     */
    fun stopProgress() {
        progressAnimator?.cancel()
        progressAnimator = null
        showProgress = false
        invalidate()
    }

    fun setDetected(value: Boolean) {
        // Repeated values are ignored, so a redraw happens only on a change.
        if (value == detected) {
            return
        }
        detected = value
        // Detection ends the progress animation; clearing detection does not restart it.
        if (value) {
            stopProgress()
        }
        invalidate()
    }

    /**
     * Cancelling here stops the infinite animator from invalidating a detached view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopProgress()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A zero size skips layout and leaves frameRect as it was, which is empty before the first
        // real size, so onDraw draws nothing.
        if (w == 0 || h == 0) {
            return
        }

        // The frame takes the width minus 5% margins and is capped at 42% of the height; e.g.
        // 1080x1920 gives 972x613.2, while 1920x1080 hits the cap at 453.6 tall and becomes about
        // 719 wide.
        val marginFraction = 0.05f
        var targetWidth = w - (w * marginFraction * 2f)
        var targetHeight = targetWidth / cardAspect

        val maxHeight = h * 0.42f
        if (targetHeight > maxHeight) {
            targetHeight = maxHeight
            targetWidth = targetHeight * cardAspect
        }

        val left = (w - targetWidth) / 2f
        // Dividing by 2.4 rather than 2 places the frame above centre; e.g. h 1920 with height
        // 613.2 gives a top of 544.5 instead of 653.4.
        val top = (h - targetHeight) / 2.4f
        frameRect.set(left, top, left + targetWidth, top + targetHeight)

        framePath.reset()
        framePath.addRoundRect(frameRect, cornerRadius(), cornerRadius(), Path.Direction.CW)
        // The measured outline lets onDraw cut segments by length along the same rounded
        // rectangle.
        pathMeasure.setPath(framePath, false)
        pathLength = pathMeasure.length
    }

    /**
     * Gives the frame edges as fractions of the view size; e.g. left 54 in a 1080 wide view gives
     * 0.05. The same normRect instance is returned on each call, so it changes with later reads.
     */
    val frameRectNormalized: RectF
        get() {
            if (width == 0 || height == 0) {
                return RectF(0f, 0f, 0f, 0f)
            }
            return normRect.apply {
                set(
                    frameRect.left / width,
                    frameRect.top / height,
                    frameRect.right / width,
                    frameRect.bottom / height
                )
            }
        }

    private val normRect = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (frameRect.isEmpty) {
            return
        }

        val restore = canvas.save()
        path.reset()
        // EVEN_ODD leaves unfilled the area covered by both the full rect and the rounded rect, so
        // the cutout stays clear.
        path.fillType = Path.FillType.EVEN_ODD
        path.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        path.addRoundRect(frameRect, cornerRadius(), cornerRadius(), Path.Direction.CW)
        canvas.drawPath(path, scrimPaint)
        canvas.restoreToCount(restore)

        val stroke = if (detected) detectedPaint else framePaint
        canvas.drawRoundRect(frameRect, cornerRadius(), cornerRadius(), stroke)

        // The segment is a quarter of the perimeter and starts at progress times length; e.g.
        // progress 0.9 on length 1000 covers 900 to 1000 and then wraps to cover 0 to 150.
        if (showProgress && !detected && pathLength > 0f) {
            val start = pathLength * progress
            val segment = pathLength * 0.25f
            val end = start + segment
            segmentPath.reset()
            if (end <= pathLength) {
                pathMeasure.getSegment(start, end, segmentPath, true)
            } else {
                pathMeasure.getSegment(start, pathLength, segmentPath, true)
                val remainder = end - pathLength
                if (remainder > 0f) {
                    pathMeasure.getSegment(0f, remainder, segmentPath, true)
                }
            }
            canvas.drawPath(segmentPath, progressPaint)
        }

        // Corners are drawn last so they sit over the frame stroke and the progress segment.
        drawCorners(canvas, stroke)
    }

    /**
     * The radius is 6% of the shorter side, e.g. about 36.8 for a 972 by 613.2 frame.
     */
    private fun cornerRadius(): Float = minOf(frameRect.width(), frameRect.height()) * 0.06f

    private fun drawCorners(canvas: Canvas, paint: Paint) {
        // Each corner mark runs 8% of the frame width along both edges from its corner.
        val cornerLen = frameRect.width() * 0.08f
        val left = frameRect.left
        val top = frameRect.top
        val right = frameRect.right
        val bottom = frameRect.bottom

        canvas.drawLine(left, top, left + cornerLen, top, paint)
        canvas.drawLine(left, top, left, top + cornerLen, paint)
        canvas.drawLine(right - cornerLen, top, right, top, paint)
        canvas.drawLine(right, top, right, top + cornerLen, paint)
        canvas.drawLine(left, bottom - cornerLen, left, bottom, paint)
        canvas.drawLine(left, bottom, left + cornerLen, bottom, paint)
        canvas.drawLine(right - cornerLen, bottom, right, bottom, paint)
        canvas.drawLine(right, bottom - cornerLen, right, bottom, paint)
    }
}
