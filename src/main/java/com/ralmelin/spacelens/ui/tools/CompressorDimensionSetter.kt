/*
 * Wraps CompressorViewModel.setDimensionIndex as an (Int) -> Unit function value, passing each
 * index through unchanged.
 */
package com.ralmelin.spacelens.ui.tools

internal class CompressorDimensionSetter(
    private val receiver: CompressorViewModel,
) : (Int) -> Unit {
    override fun invoke(index: Int) = receiver.setDimensionIndex(index)
}
