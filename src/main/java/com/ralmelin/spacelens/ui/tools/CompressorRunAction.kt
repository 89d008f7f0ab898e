/*
 * Wraps CompressorViewModel.run as a no-argument () -> Unit function value that calls it on each
 * invoke.
 */
package com.ralmelin.spacelens.ui.tools

internal class CompressorRunAction(
    private val receiver: CompressorViewModel,
) : () -> Unit {
    override fun invoke() = receiver.run()
}
