package unnamed;

/**
 * The root flow object (id -1) the MIDlet creates: the menu flow together with the season being
 * played, which the season loaders and screens reach by casting GameFlow.current().
 */
public final class GameContext extends GameFlow
{
    /**
     * The current season; null until SeasonLoader loads or creates it, and dropped again when a
     * season match is set up.
     */
    public LeagueState league;

    public GameContext(byte mode)
    {
        super(mode);
    }
}
