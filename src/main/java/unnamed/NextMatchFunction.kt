package unnamed

/**
 * Stateless singleton function; returns the next match, or null when no later match exists.
 */
object NextMatchFunction : Function1<MatchResult, MatchResult?> {
    override fun invoke(match: MatchResult): MatchResult? = match.next()
}
