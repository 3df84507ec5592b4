package unnamed;

import java.util.Vector;

/**
 * Looks up the current topic in Topics.txt and lays its text
 * out as rows of buttons.
 */
public final class TopicsLoader extends ActionSet {

	public final void load(TextScanner scanner) throws Exception {
		super.load(scanner);

		String topicText = null;

		// Deactivate object 14 or 15 depending on the saved flag
		if (GameFlow.current().settings.fromMenu) {
		    // Exactly one of objects 14 and 15 is deactivated, based on the saved flag.
		    SceneObject.setActive(14, false);
		} else {
	        SceneObject.setActive(15, false);
		}

		// Look up the current topic in the topic list
		byte topicId = GameFlow.current().settings.topic;
		TextScanner topics = new TextScanner();
		topics.loadFile(AppHost.midlet.readText("Topics.txt"));

		int line = topics.nextLine();
		// The loop ends once topicText is set, so the first matching id is used.
		while (-1 != line && null == topicText) {
			int id = topics.nextInt();
			if (id == topicId) {
				Banner.setTextById(11, Localizer.getString(topics.nextToken()));
				topicText = Localizer.getString(topics.nextToken());
				// Replace the text from the first '<' to the last '>' with the MIDlet version
				if (7 == topicId) {
					String version = AppHost.midlet.getAppProperty("MIDlet-Version");
					// Character 60 is '<' and 62 is '>'; a missing '<' makes substring throw.
					String head = topicText.substring(0, topicText.indexOf(60));
					String tail = topicText.substring(topicText.lastIndexOf(62) + 1);
					topicText = (new StringBuffer(head)).append(version).append(tail).toString();
				}
				// Skips nextLine because topicText is now set and the loop exits.
				continue;
			}
			line = topics.nextLine();
		}

		Banner topicBanner = getButton(0, topicText);
		StatTable layout = super.actions[0];
		// Lines wrap to the first layout value minus the banner's x.
		Vector rows = Banner.wrapText(topicBanner, layout.columnWidths[0] - topicBanner.originX);
		Banner[][] rowButtons = new Banner[rows.size()][];
		int[] rowFlags = new int[rowButtons.length];

		for(int row = 0; row < rowFlags.length; ++row) {
			// Each row array is sized to the layout count, with only its first button filled.
			if (row < rows.size()) {
				rowButtons[row] = this.buildRow(layout, (Banner)rows.elementAt(row));
			}

			rowFlags[row] = super.flags[0];
		}

		this.applyActions(0, rowButtons, rowFlags);
	}

	private Banner[] buildRow(StatTable layout, Banner first) {
		Banner[] rowButtons;
		rowButtons = new Banner[layout.count];
		rowButtons[0] = first;
		return rowButtons;
	}

}
