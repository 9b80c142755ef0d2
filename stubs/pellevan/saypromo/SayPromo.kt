// Stand-in for the SayPromo SDK, which can't be had here: only the member the SDK calls, giving this stand-in's own version.
package pellevan.saypromo

object SayPromo {
    object Version {
        @JvmStatic fun getName(): String = "2.4.0"
    }
}
