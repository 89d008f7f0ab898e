package com.ralmelin.spacelens.core.designsystem

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp

/** One slice of a [DonutChart]: its share of the ring is [bytes] over the sum of all slices. */
data class DonutSegment(val bytes: Long, val color: Color)

/**
 * A ring of [segments], drawn clockwise from twelve o'clock in list order, with [content] centred
 * in the hole. Slices with zero or negative bytes take no room; an all-zero list draws no ring.
 */
@Composable
fun DonutChart(
    segments: List<DonutSegment>,
    modifier: Modifier = Modifier,
    strokeWidth: Dp,
    content: @Composable BoxScope.() -> Unit = {},
) {
    Box(modifier, contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize()) {
            val stroke = strokeWidth.toPx()
            val total = segments.sumOf { it.bytes.coerceAtLeast(0L) }
            if (total <= 0L) return@Canvas
            // The arc runs along the middle of the stroke, so it is inset by half the stroke to
            // stay inside the box.
            val diameter = size.minDimension - stroke
            val topLeft = Offset((size.width - diameter) / 2f, (size.height - diameter) / 2f)
            var start = -90f
            for (segment in segments) {
                val sweep = 360f * segment.bytes.coerceAtLeast(0L) / total
                if (sweep <= 0f) continue
                drawArc(segment.color, start, sweep, useCenter = false, topLeft = topLeft,
                    size = Size(diameter, diameter), style = Stroke(width = stroke))
                start += sweep
            }
        }
        Box(Modifier.padding(strokeWidth), contentAlignment = Alignment.Center, content = content)
    }
}
