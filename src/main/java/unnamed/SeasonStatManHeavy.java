package unnamed;

/**
 * Shows the current game's stats divided by the state's scale, using a separate object for each
 * side so the stored stats are left unchanged.
 */
public final class SeasonStatManHeavy extends SeasonStatMan
{
	public final void update() throws Exception
	{
		final GameSession game;
		
		game = (GameSession)GameFlow.current();
		
		byte divisor = game.state.scale;
		
		// A scale of 0 is treated as 1 to avoid division by zero. With scale 2 a score of 101
		// shows as 50, because integer division truncates.
		if (0 == divisor)
		{
			divisor = 1;
		}
		
		SaveState homeTemp;
		
		homeTemp = new SaveState();
		
		homeTemp.v0 = game.state.homeStats.v0 / divisor;
		homeTemp.v1 = game.state.homeStats.v1 / divisor;
		homeTemp.v2 = game.state.homeStats.v2 / divisor;
		homeTemp.v3 = game.state.homeStats.v3 / divisor;
		homeTemp.v4 = game.state.homeStats.v4 / divisor;
		homeTemp.v5 = game.state.homeStats.v5 / divisor;
		
		SaveState awayTemp;
		
		awayTemp = new SaveState();
		
		awayTemp.v0 = game.state.awayStats.v0 / divisor;
		awayTemp.v1 = game.state.awayStats.v1 / divisor;
		awayTemp.v2 = game.state.awayStats.v2 / divisor;
		awayTemp.v3 = game.state.awayStats.v3 / divisor;
		awayTemp.v4 = game.state.awayStats.v4 / divisor;
		awayTemp.v5 = game.state.awayStats.v5 / divisor;
		
		short homeScore = (short)(game.state.homeScore / divisor);
		short awayScore = (short)(game.state.awayScore / divisor);
		
		this.setStats(homeTemp, homeScore, awayTemp, awayScore);
		
		game.showIcon(false, game.state.homeTeam.name);
		
		Sprite.setPosition(-60, this.statX, this.statY);
		SceneObject.setActive(-60, true);
		SceneObject.setActive(-61, false);
		
		Banner.setValue(15, game.state.homeTeam.name);
		Banner.setValue(16, "OPP");
	} // End method.
} // End class.
