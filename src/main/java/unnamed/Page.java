package unnamed;

/**
 * One page of the menu flow: the script it is built from, the page it was opened from, and the
 * state GameFlow keeps for it while it is current or waiting in the history.
 */
public final class Page
{
    /** Script file name, e.g. "main.txt"; null for the root page, which never enters history. */
    public String name;
    /** The page this one was opened from. */
    public Page parent;
    /**
     * Kind of match the pages lead to, copied from the parent: 0 exhibition or continue, 1 quick
     * game, 2 season game (record 3 holds its save, the others use record 4).
     */
    public int mode;
    /** Form id and item id last chosen on this page, -1 for none; refocused on return. */
    public int group = -1;
    /**
     * Pairs with group: the item chosen within that form.
     */
    public int event = -1;
    /** A closing page is dropped from the front of history when a later page trims it. */
    public boolean closing;
    /** Page to show once every pending transition step has ended; null goes back instead. */
    public Page pendingPage;
    /** Whether showing pendingPage trims closing pages from history. */
    public boolean pendingReplace;

    public Page(String name, Page parent, boolean closing)
    {
        this.name = name;
        this.parent = parent;
        this.closing = closing;
        // Children inherit the mode, so every page below the season hub leads to a season match.
        if (null != parent) mode = parent.mode;
    }

    /**
     * @return the resource path of the page script, e.g. "/main.txt"
     */
    public final String getScriptPath()
    {
        return AppHost.midlet.readText(name);
    }
}
