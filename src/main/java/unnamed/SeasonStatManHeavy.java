/*
 * Shows per-game season averages. League totals, opponent totals and both scores are divided by
 * games played before fillReport draws them. The team icon, a marker and the two column labels are
 * then set.
 */
package unnamed;

public final class SeasonStatManHeavy extends SeasonStatMan
{
	public final void onLoaded() throws Exception
	{
		final GameContext game;
		
		game = (GameContext)GameFlow.current();
		
		// Zero games played is treated as one so the divisions cannot fail. Integer division
		// truncates, so a total of 7 over 2 games shows 3.
		byte divisor = game.league.played;
		
		if (0 == divisor)
		{
			divisor = 1;
		}
		
		SaveState homeTemp;
		
		homeTemp = new SaveState();
		
		homeTemp.v0 = game.league.totals.v0 / divisor;
		homeTemp.v1 = game.league.totals.v1 / divisor;
		homeTemp.v2 = game.league.totals.v2 / divisor;
		homeTemp.v3 = game.league.totals.v3 / divisor;
		homeTemp.v4 = game.league.totals.v4 / divisor;
		homeTemp.v5 = game.league.totals.v5 / divisor;
		
		SaveState awayTemp;
		
		awayTemp = new SaveState();
		
		awayTemp.v0 = game.league.opponentTotals.v0 / divisor;
		awayTemp.v1 = game.league.opponentTotals.v1 / divisor;
		awayTemp.v2 = game.league.opponentTotals.v2 / divisor;
		awayTemp.v3 = game.league.opponentTotals.v3 / divisor;
		awayTemp.v4 = game.league.opponentTotals.v4 / divisor;
		awayTemp.v5 = game.league.opponentTotals.v5 / divisor;
		
		// Scores are averaged the same way and narrowed to short; 300 points over 3 games gives
		// 100.
		short homeScore = (short)(game.league.scoreFor / divisor);
		short awayScore = (short)(game.league.scoreAgainst / divisor);
		
		this.fillReport(homeTemp, homeScore, awayTemp, awayScore);
		
		game.showIcon(false, game.league.team.name);
		
		// Object -60 is moved to the marker position and shown, while -61 is hidden.
		Sprite.setPosition(-60, this.markerX, this.markerY);
		SceneObject.setActive(-60, true);
		SceneObject.setActive(-61, false);
		
		Banner.setTextById(15, game.league.team.name);
		Banner.setTextById(16, "OPP");
	} // End method.
} // End class.
