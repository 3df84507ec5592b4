/*
 * Builds the division standings screen from the divisions table and the league. The selected
 * division's entry ranks the league's teams, and each ranked slot becomes a row of team name, wins
 * and losses. Rows are applied to the first action, and banner 30 shows the division's label.
 */
package unnamed;

/**
 * The league divisions screen.
 */
public final class DivisionScreen extends ActionSet
{
    /**
     * Constructor.
     */
    public DivisionScreen() { }
    
    public final void load(TextScanner scan) throws Exception
    {
        super.load(scan);
        
        GameContext ctx=(GameContext)GameFlow.current();
                
        final byte division = ctx.settings.division;
        
        RankedSlot[] slots;
        
        RankedEntry[] divisions=RankedEntry.loadAll(
            AppHost.midlet.readText("Divisions.txt"));
        
        slots = divisions[division].build(ctx.league);
        
        final int[] fs = new int[slots.length];
        
        Banner[][] ls = new Banner[slots.length][];
        
        byte id;
        
        int ct = 0;
        
        for(int i = 0; i<ls.length; i++)
        {
            // Wins come from headToHead index 0 and losses from index 1 for the slot's team id.
            ls[i] = buildLabels(actions[0], 
                ctx.teams[id = slots[i].id].name, 
                    ctx.league.headToHead[id][0], 
                    ctx.league.headToHead[id][1]);
            
            // the player's team uses the highlighted row flags
            
            fs[i] = flags[id == ctx.league.team.id ? 2 + ct : ct];
            
            // ct cycles 0,1,0,1 so rows alternate between flags 0 and 1, or between 2 and 3 for
            // the player's team: the fourth row uses flags[1], or flags[3] if highlighted.
            ct = 1 == ct ? 0 : ct + 1;
        }
        
        applyActions(0, ls, fs);
        
        Banner.setTextById(30, divisions[division].label);
    }
    
    /**
     * stats.count must be at least 3, otherwise filling index 2 throws.
     */
    private Banner[] buildLabels(StatTable stats, 
        String text, int first, int second)
    {
        final Banner[] labels = new Banner[stats.count];
        
        labels[0] = getButton(0, text);
        
        labels[1] = getButton(1, Integer.toString(first));
        
        labels[2] = getButton(2, Integer.toString(second));
        
        return labels;
    }
}
