// Stand-in for the BidMachine SDK, which can't be had here: only the member the SDK calls, giving this stand-in's own version.
package io.bidmachine

object BidMachine {
    @JvmField val VERSION: String = "3.1.1"
}
