/*
 * Loads the shared team list on first use, and positions only once the localizer is loaded. It
 * then clears saved pages and the scratch list so QuickStartLoader reads them again from file.
 */
package unnamed;

public final class DataLoader extends SceneObject
{
	public final void load(TextScanner scanner) throws Exception
	{
		this.ready = false;
		
		this.id = scanner.nextInt();
	
		final GameFlow game = GameFlow.current();

		if (null == game.teams)
		{
			game.teams = SpriteInfo.loadAll(
				AppHost.midlet.readText("Teams.txt")
			);
		}
		// end get the teams.
		
		if (null == game.positions && Localizer.isLoaded())
		{
			game.positions = ItemInfo.loadAll(
				AppHost.midlet.readText("Positions.txt")
			);
		}
		
		game.savedPages = null;
		game.scratchList = null;
	} // End method.
} // End class.
