package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Persistent state for league mode.
 * This object is serialized to record slot 2 in the RMS store.
 */
public final class LeagueState
{
    /**
     * The team this league state belongs to.
     */
    public SpriteInfo team;
    /**
     * Hashtable of <code>PlayerRecord</code> objects of the player's team.
     */
    public Hashtable players;
    /**
     * The team's running match totals.
     */
    public SaveState totals;
    /**
     * The opposition's running match totals.
     */
    public SaveState opponentTotals;
    /**
     * The total score achieved by the team in the league.
     */
    public int scoreFor;
    /**
     * The total score achieved by the opposition in the league.
     */
    public int scoreAgainst;
    /**
     * Number of matches played so far in the league.
     */
    public byte played;
    
    /**
     * Index of the current match in the team's schedule.
     */
    public int slot;
    
    /**
     * Array of scores by the team in the league.
     */
    public short[] scoresA;
    /**
     * Array of scores by the opposition in the league.
     */
    public short[] scoresB;
    /**
     * Win and loss counts per team id: index <code>0</code> holds
     * the wins, index <code>1</code> the losses.
     */
    public byte[][] headToHead;
    /**
     * Playoff rounds, each an array of <code>Checkpoint</code> pairings;
     * <code>null</code> until the regular season is over.
     */
    public Vector rounds;
    /**
     * Index of the current round in <code>rounds</code>.
     */
    public byte roundIndex;

    /**
     * Constructor.
     */
    public LeagueState()
    {
        // nop
    }
    
    /**
     * Initializer.
     * 
     * @param id The identifier of the team for this league.
     * @param teams Array of <code>SpriteInfo</code> objects representing
     * the qualified teams.
     * 
     * @exception java.lang.Exception
     */
    public LeagueState(byte id, SpriteInfo[] teams) throws Exception
    {
        // resolve the team
        
        team = teams[id];
    
        players = PlayerRecord.loadPlayers(id, 
            AppHost.midlet.readText("Players.txt"));

        // new league state       
        
        totals = new SaveState();
        
        opponentTotals = new SaveState();
        
        // One score pair per schedule entry of the team, indexed by slot; the save writes this
        // length and load sizes both arrays from it.
        scoresA = new short[team.data.length];
        
        scoresB = new short[scoresA.length];
        
        // Indexed directly by team id in countResult, so every team id must be below teams.length.
        headToHead = new byte[teams.length][2];
        
        rounds = null;
        
        // -1 marks that no playoff round exists yet; it is saved as a byte and read back
        // unchanged.
        roundIndex = -1;
    }
    
    /**
     * Save the league state to a record in the record store.
     * 
     * @param rs The record store to save the league state into.
     * 
     * @exception javax.microedition.rms.RecordStoreException
     * @exception java.io.IOException
     */
    public final void save(RecordStore rs) 
        throws IOException, RecordStoreException
    {
        ByteArrayOutputStream output;
        DataOutputStream out;
        output = new ByteArrayOutputStream();
        out = new DataOutputStream(output);

        try
        {
            // write data

            int k;
            byte[] binaryData;

            out.writeByte(team.id);

            totals.write(out);

            opponentTotals.write(out);

            out.writeInt(scoreFor);

            out.writeInt(scoreAgainst);

            out.writeByte(played);
            
            out.writeInt(slot);

            out.writeInt(scoresA.length);

            for(k=0; k<scoresA.length; k++)
            {
                out.writeShort(scoresA[k]);

                out.writeShort(scoresB[k]);
            }

            out.writeInt(headToHead.length);

            for(k=0; k<headToHead.length; k++)
            {
                for(int l=0; 2>l; l++)
                {
                    out.writeByte(headToHead[k][l]);
                }
            }

            // playoff rounds
            
            int count = null!=rounds ? rounds.size() : 0;
            
            // A zero count stands for null rounds; load leaves rounds null when it reads zero.
            out.writeInt(count);
            
            if(null!=rounds)
            {
                Checkpoint[] checkpoints;
                
                for(int i=0; i<count; i++)
                {
                    checkpoints = (Checkpoint[])rounds.elementAt(i);
                    
                    out.writeInt(checkpoints.length); 
                
                    for(int j=0; j<checkpoints.length; j++)
                    {
                        checkpoints[j].save(out);
                    }
                }
            }

            // Field order here must match load exactly, as the stream carries no tags.
            out.writeByte(roundIndex);

            // write output
            
            binaryData = output.toByteArray();
            
            // Always overwrites record 2, so the record must already exist in the store; clearSave
            // writes a one-byte record there.
            rs.setRecord(2, binaryData, 0, binaryData.length);

        }
        finally
        {
            out.close();
        }
    }
    
    /**
     * Load the saved league state from the record store.
     * 
     * @param rs The record store from which to load the league state.
     * @param teams Array of league teams; if <code>null</code>, the teams
     * are loaded from the teams file.
     * 
     * @return The saved league state; or <code>null</code> if
     * there was no record found.
     * 
     * @exception java.lang.Exception
     */
    public static final LeagueState load(RecordStore rs, SpriteInfo[] teams)
        throws Exception
    {
        LeagueState state = null;
        
        byte[] bytes = rs.getRecord(2);
        
        // A record of one byte or less is what clearSave leaves behind and counts as no saved
        // league.
        if(null != bytes && 1<bytes.length)
        {
            if(null == teams)
            {
                teams = SpriteInfo.loadAll(AppHost.midlet.readText("Teams.txt"));
            }
            
            // create streams from data bytes
            
            DataInputStream in;
            in = new DataInputStream(new ByteArrayInputStream(bytes));
            
            try
            {
                // read data; first, create the empty state
                
                state = new LeagueState();
                
                // team
                
                byte index;
                // The saved id indexes teams directly, so the teams array must be in the same
                // order as when the state was saved.
                state.team = teams[index = in.readByte()];
                
                // read players
                
                state.players = PlayerRecord.loadPlayers(index, AppHost.midlet.readText("Players.txt"));
                
                // totals
                
                state.totals = new SaveState();
                
                state.totals.read(in);
                
                // opposition totals
                
                state.opponentTotals = new SaveState();
                
                state.opponentTotals.read(in);
                
                // scores
                
                state.scoreFor = in.readInt();
                
                state.scoreAgainst = in.readInt();
                
                // number of matches played
                
                state.played = in.readByte();
                
                state.slot = in.readInt();
                
                // score arrays
                
                int count = in.readInt();
                
                state.scoresA = new short[count];
                
                state.scoresB = new short[count];
                
                for(int k = 0; k<count; k++)
                {
                    state.scoresA[k] = in.readShort();
                
                    state.scoresB[k] = in.readShort();
                }
                
                // head-to-heads
                
                count = in.readInt();
                
                state.headToHead = new byte[count][2];
                
                for(int k = 0; k<count; k++)
                {
                    for(int l=0; 2>l; l++)
                    {
                        state.headToHead[k][l] = in.readByte();
                    }
                }
                
                // rounds
                
                count = in.readInt();
                
                // With zero rounds the field stays null, matching a state saved before the
                // playoffs.
                if(0<count)
                {
                    state.rounds = new Vector(count);
                    
                    for(int k = 0; k<count; k++)
                    {
                        int n;
                        Checkpoint[] checks = new Checkpoint[n = in.readInt()];
                        
                        for(int l=0; l<n; l++)
                        {
                            checks[l] = new Checkpoint(in);
                        }
                        
                        state.rounds.addElement(checks);
                    }
                }
                
                // Read last because save writes it last, after the variable-length rounds.
                state.roundIndex = in.readByte();
            }
            finally
            {
                in.close();
            }
        }
        
        return state;
    }
    
    /**
     * Clear the saved league state in a record store.
     * 
     * @param rs The record store to use.
     * 
     * @exception javax.microedition.rms.RecordStoreException 
     */
    public static final void clearSave(RecordStore rs)
        throws RecordStoreException
    {
        // One byte is under the two-byte minimum that load accepts, so the slot reads as empty but
        // still exists for setRecord.
        rs.setRecord(2, GameFlow.placeholderRecord, 0, 1);
    }
    
    /**
     * Record the result of a league match.
     * 
     * @param totals2 The totals for the match.
     * @param result The player's score in the match.
     * @param opponentId The ID of the opposing team.
     * @param totals2b The totals for the opposing team.
     * @param result2b The opposition score.
     * @param teams Array of qualified league teams.
     * 
     * @throws java.io.IOException 
     */
    public final void recordMatch(SaveState totals2, 
        short result, byte opponentId, SaveState totals2b, 
        short result2b, SpriteInfo[] teams)
            throws IOException
    {
        // While slot is inside the schedule this is a regular-season match; from then on results
        // go into the playoff bracket.
        if(slot < team.data.length)
        {
            // A slot holding 99 has no opponent, so nothing is added to the totals, but the other
            // teams' matches are still simulated and the slot still advances.
            if(!isFinished())
            {
                totals.v0 += totals2.v0;
                totals.v1 += totals2.v1;
                totals.v2 += totals2.v2;
                totals.v3 += totals2.v3;
                totals.v4 += totals2.v4;
                totals.v5 += totals2.v5;
                scoreFor += result;
                opponentTotals.v0 += totals2b.v0;
                opponentTotals.v1 += totals2b.v1;
                opponentTotals.v2 += totals2b.v2;
                opponentTotals.v3 += totals2b.v3;
                opponentTotals.v4 += totals2b.v4;
                opponentTotals.v5 += totals2b.v5;
                scoreAgainst += result2b;
                played++;
                
                // set results
                
                scoresA[slot] = result;
                
                scoresB[slot] =  result2b;
                
                countResult(team.id, result, opponentId, result2b);
            }
            
            // Runs for every slot, even a bye, so the other teams' standings stay in step with the
            // schedule.
            simulateOtherMatches(teams);
            
            slot++;
            
            // Once the last scheduled slot is played, the bracket is built from the final
            // standings, so the bracket must come after the last simulateOtherMatches.
            if(slot == team.data.length)
            {
                // generate playoffs
                
                rounds = new Vector(1);
                
                rounds.addElement(buildBracket());
                
                roundIndex = 0;
                
                // simulate
                
                while(isFinished() && 4 > roundIndex)
                {
                    // Rounds in which the player has no match are simulated straight away;
                    // stopping at index 4 bounds the loop when the player is out.
                    playRound(teams);
                }
            }
        }
        else
        {
            totals.v0 += totals2.v0;
            totals.v1 += totals2.v1;
            totals.v2 += totals2.v2;
            totals.v3 += totals2.v3;
            totals.v4 += totals2.v4;
            totals.v5 += totals2.v5;
            scoreFor += result;
            opponentTotals.v0 += totals2b.v0;
            opponentTotals.v1 += totals2b.v1;
            opponentTotals.v2 += totals2b.v2;
            opponentTotals.v3 += totals2b.v3;
            opponentTotals.v4 += totals2b.v4;
            opponentTotals.v5 += totals2b.v5;
            scoreAgainst += result2b;
            played++;
            
            // set result
            
            setResult(result, result2b);
            
            // run next round
            
            playRound(teams);
            
            // run subsequent rounds until they are done
            
            while(isFinished() && 4 > roundIndex)
            {
                // Same rule as in the season branch: skip ahead through rounds without a player
                // match, up to round index 4.
                playRound(teams);
            }
        }
    }
    
    /**
     * Determine whether the player's team has no match to play at the
     * current stage of the league or playoffs.
     * 
     * @return <code>boolean true</code> if the player has no match to play.
     */
    public final boolean isFinished()
    {
        boolean b = false;
        
        if(slot < team.data.length)
        {
            // no opponent at this slot
            
            if(99 == team.data[slot])
            {
                b = true;
            }
        }
        else
        {
            // test round
            
            if(null == findCurrentPairing())
            {
                b = true;
            }
        }
        
        return b;
    }
    
    /**
     * Find the checkpoint in the current round involving the
     * player's team.
     * 
     * @return The checkpoint in the current round involving
     * the player, or <code>null</code> if there is none. 
     */
    public final Checkpoint findCurrentPairing()
    {
        Checkpoint checkpoint=null;
        
        byte teamId;
        
        // Only valid after the playoffs are built; rounds is null during the regular season.
        Checkpoint[] rnd = (Checkpoint[])rounds.elementAt(roundIndex);
        
        int count = rnd.length;
        
        teamId = team.id;
        
        for(int i=0; i<count && null == checkpoint; i++)
        {
            // A pairing whose y is 99 counts as no match for the player.
            if((teamId == (checkpoint = rnd[i]).x || teamId == checkpoint.y) && 
                99 != checkpoint.y)
            {
                continue;
            }
            
            checkpoint = null;
        }
        
        return checkpoint;
    }
    
    // private methods
    
    /**
     * Simulate the other teams' league matches at the current slot.
     * 
     * @param teams Array of qualified league teams.
     */
    private void simulateOtherMatches(SpriteInfo[] teams)
    {
        final byte teamId = team.id;
        
        final int count = teams.length;
        
        byte j;
        
        SpriteInfo info, info2;
        
        for(int i=0; i<count; i++)
        {
            // skip the player's team
            
            if(teamId == (info = teams[i]).id)
            {
                continue;
            }
            
            // count wins and losses
            
            j = (byte)(info.data[slot]-1);
            
            // Matches against the player's team are skipped because the player's own result is
            // counted in recordMatch.
            if(-1<j && j!=teamId && count>j)
            {
                info2 = teams[j];
                
                int v = randomScore(info.flags-info2.flags, 4);
                
                int v2 = randomScore(info2.flags-info.flags, 4);
                
                // Ties are replayed one round at a time so that every simulated match has a
                // winner.
                while(v==v2)
                {
                    v += randomScore(info.flags-info2.flags, 1);
                    
                    v2 += randomScore(info2.flags-info.flags, 1);
                }
                
                // Only the away side's entry is positive, so each pairing is counted once.
                countResult(info.id, v, info2.id, v2);
            }
        }
    }
    
    /**
     * Count two teams' results.
     * 
     * @param resultTeamId1 The ID of the first team.
     * @param resultScore1 The score for team 1.
     * @param resultTeamId2 The ID of the opposing team.
     * @param resultScore2 The score for team 2.
     */
    private void countResult(byte resultTeamId1, int resultScore1, 
        byte resultTeamId2, int resultScore2)
    {
        // count
        
        if(resultScore1 > resultScore2)
        {
            // count team 1's win and team 2's loss
            
            headToHead[resultTeamId1][0]++;
            
            headToHead[resultTeamId2][1]++;
            
            return;
        }
        
        if(resultScore1 < resultScore2)
        {
            // count team 1's loss and team 2's win
            
            headToHead[resultTeamId1][1]++;
            
            headToHead[resultTeamId2][0]++;
        }
    }
    
    /**
     * Produce a random simulated score.

     * @param d The rating difference between the team and its opponent.
     * @param gameCount The number of scoring rounds to simulate.
     * @return The simulated score.
     */
    private int randomScore(int d, int gameCount)
    {
        int result = 0;
        
        // The hit chance is 40 plus the rating difference, with a floor of 1; for example, ratings
        // 50 against 45 give d = 45, so about 46 percent per round.
        d = 40+d;
        d = 1 > d ? 1 : d;
        
        for(int i = 0; gameCount > i; i++)
        {
            // Each round gives a base of 15 and, on a hit, an extra 0..14 even plus 0..7; four
            // rounds give between 60 and 144 points.
            result += 15;
            
            if(AppHost.randomInt(100) <= d)
            {
                result += (AppHost.randomInt(8) << 1);
                
                result += AppHost.randomInt(8);
            }
        }
        
        return result;
    }
    
    /**
     * Build the initial bracket.
     * 
     * @return The checkpoint-based bracket used for the playoffs.
     * @throws java.io.IOException 
     */
    private Checkpoint[] buildBracket() throws IOException
    {
        RankedEntry[] divisions = RankedEntry.loadAll(
            AppHost.midlet.readText("Divisions.txt"));
        
        int i;
        final int n = divisions.length;
        
        RankedSlot[] 
            x=new RankedSlot[8],
            y=new RankedSlot[8]
            ;

        for(i = 0; i < n; i++)
        {
            RankedEntry e = divisions[i];
                        
            // the first three divisions form one group, the rest the other
            
            if(3 > i)
            {
                fillGroup(x, e);
            }
            else
            {
                fillGroup(y, e);
            }
        }
        
        // construct bracket
        
        final Checkpoint[] checkpoints = new Checkpoint[8];
        
        assignPairings(checkpoints, 0, x);

        assignPairings(checkpoints, 4, y);
        
        return checkpoints;
    }
    
    /**
     * Fill in the slots of a bracket group with the teams of the
     * given division entry.
     * 
     * @param slots Array of ranked team slots.
     * @param division The ratings entry for a division.
     * 
     */
    private void fillGroup(RankedSlot[] slots, RankedEntry division)
    {
        RankedSlot[] of = division.build(this);
        
        // first, insert the seeding
        
        insertSeed(slots, of[0]);
        
        // insert remaining teams
        
        RankedSlot s, s2;
        
        for(int k = 1; k < of.length; k++)
        {
            s = of[k];
            
            // Bubble insertion: a displaced slot carries on to be compared with the later slots,
            // and whatever is left at the end drops out.
            for(int slot = 3; slots.length > slot; slot++)
            {
                if(ranksBefore(slots[slot], s))
                {
                    s2 = slots[slot];
                    slots[slot] = s;
                    s = s2;
                }
            }
        }                
    }
    
    /**
     * Test whether slot <code>b</code> should take the place of slot
     * <code>a</code>.
     * 
     * @param a first slot
     * @param b second slot
     * 
     * @return <code>boolean true</code> if slot <code>a</code> is empty,
     * has a lower rank value than slot <code>b</code>, or loses the tie.
     */
    private boolean ranksBefore(RankedSlot a, RankedSlot b)
    {
        if(null == a)
        {
            return true;
        }
        
        if(a.rank < b.rank)
        {
            return true;
        }
        
        if(a.rank == b.rank)
        {
            // preference to the player
            
            if(a.id == team.id)
            {
                return false;
            }
            
            if(b.id == team.id)
            {
                return true;
            }
            
            // A tie between two other teams is decided by a coin toss.
            if(0 == AppHost.randomInt(2))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Assign pairings of a bracket group.
     * 
     * @param checkpoints Array of checkpoints.
     * @param s Start index of checkpoints of the group.
     * @param bracketGroup An array of bracketed teams.
     */
    private void assignPairings(Checkpoint[] checkpoints, 
        int s, RankedSlot[] bracketGroup)
    {
        // Standard seeding inside a group of eight: 1 against 8, 4 against 5, 2 against 7 and 3
        // against 6, so that 1 and 2 can only meet in the group final.
        checkpoints[s] = new Checkpoint(bracketGroup[0].id, bracketGroup[7].id);
        
        checkpoints[s+1] = new Checkpoint(bracketGroup[3].id, bracketGroup[4].id);
        
        checkpoints[s+2] = new Checkpoint(bracketGroup[1].id, bracketGroup[6].id);
        
        checkpoints[s+3] = new Checkpoint(bracketGroup[2].id, bracketGroup[5].id);
    }
    
    /**
     * Insert a seeding into the appropriate slot.
     * 
     * @param slots Array of bracket team slots.
     * @param seed Ranking entry of the seed.
     */
    private void insertSeed(RankedSlot[] slots, RankedSlot seed)
    {
        RankedSlot 
            s, 
            s2
            ;
        
        s = seed;
        
        for(int i = 0; slots.length > i && null!=s; i++)
        {
            // A seed that has been displaced moves on down the list, so the entries after it shift
            // one place lower.
            if(null == (s2 = slots[i]) || ranksBefore(s2, s))
            {
                slots[i] = s;
                s = s2;
            }
        }
    }
    
    /**
     * Set the result of the player's match in the current round.
     * 
     * @param out The player's score.
     * @param in The opponent's score.
     */
    private void setResult(short out, short in)
    {
        Checkpoint c = findCurrentPairing();
        
        // hits belongs to x and misses to y, the same as in playRound, so the player's score goes
        // to whichever side the player is on.
        if(team.id == c.y)
        {
            // opponent is team 1, player is team 2
            
            c.misses = out;
            c.hits = in;
        }
        else
        {
            // player is team 1, opponent is team 2
            
            c.misses = in;
            c.hits = out;
        }
        
        c.done = true;
    }
    
    /**
     * Play all of the teams in the current round.
     * 
     * @param teams Array of qualified league teams.
     */
    private void playRound(SpriteInfo[] teams)
    {
        Checkpoint[] bracket = (Checkpoint[])rounds.elementAt(roundIndex);
        
        byte t,h;
        
        final byte teamId = team.id;
        
        final int n = bracket.length;
        
        // Each round halves the number of pairings (8, 4, 2, 1); the winners of pairings 2i and
        // 2i+1 meet next.
        Checkpoint[] bracket2 = new Checkpoint[n>>1];
        
        for(int i = 0; i<n; i++)
        {
            Checkpoint c;
            
            // skip the player's match
            
            if(teamId == (c = bracket[i]).x || 
                teamId == c.y)
            {
                continue;
            }
            
            SpriteInfo info, info2;
            
            info = teams[c.x];
            
            info2 = teams[c.y];
            
            int v = randomScore(info.flags-info2.flags, 4);
            
            int v2 = randomScore(info2.flags-info.flags, 4);
            
            while(v==v2)
            {
                v += randomScore(info.flags-info2.flags, 1);

                v2 += randomScore(info2.flags-info.flags, 1);
            }
            
            // A short cast is enough since a score stays far below the range of short.
            c.hits = (short)v;
            
            c.misses = (short)v2;
            
            c.done = true;
        }
        
        // The index moves on before the next round is appended at the end, so it then points to
        // that round.
        roundIndex++;
        
        // generate the next brackets
        
        for(int i = 0; i < bracket2.length; i++)
        {

            // Both pairings must be finished here, the player's too, because a draw or an unset
            // result counts as a win for y.
            Checkpoint 
                c1=bracket[i<<1],
                c2=bracket[(i<<1)+1]
                ;
            
            // pair the winners of both matches
            
            if(c1.hits>c1.misses)
            {
                // team 1 won
                
                h = c1.x;
                
                if(c2.hits>c2.misses)
                {
                    t = c2.x;
                }
                else
                {
                    t = c2.y;
                }
            }
            else
            {
                // team 2 won
                
                t = c1.y;
                
                if(c2.hits>c2.misses)
                {
                    h = c2.x;
                }
                else
                {
                    h = c2.y;
                }
            }
            
            bracket2[i] = new Checkpoint(h, t);
        }
        
        // if the size of the next level is one, put the team with more wins first
        
        if(1 == bracket2.length)
        {
            t = bracket2[0].x;
            
            h = headToHead[t][0];
            
            t = bracket2[0].y;
            
            if(headToHead[t][0] > h)
            {
                t = bracket2[0].x;
                bracket2[0].x = bracket2[0].y;
                bracket2[0].y = t;
            }
        }
        
        this.rounds.addElement(bracket2);
    }
}
