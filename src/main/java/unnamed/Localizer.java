/*
 * Loads a key=value string table for one language from a classpath resource named after a
 * two-letter code plus ".lp", and answers lookups by id, falling back to the id itself. init
 * creates or reuses the single instance, but one load reads only one batch of entries, so reload
 * must be called until it returns true. The locale helpers map between codes and indexes in
 * LOCALES, where LOCALE_COUNT is the invalid index.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

public final class Localizer
{
	/**
	 * Maps ids to decoded strings; cleared on each load so entries of a previous language never
	 * remain.
	 */
	private Hashtable strings = new Hashtable();
	private static Localizer instance = null;
	private static boolean loaded;
	/**
	 * Stream and reader are static so a partly read file stays open between reload calls.
	 */
	private static InputStream stream;
	private static Reader reader;
	
	public static String[] LOCALES = {"en", "de", "es", "fr", "it"};
	public static int LOCALE_COUNT = LOCALES.length;
	/**
	 * Starts at LOCALE_COUNT, so hasValidLocaleIndex is false until setLocaleIndex is called.
	 */
	public static int currentLocale = LOCALE_COUNT;
	
	private Localizer(String name) {
		load(name);
	}

	private void load(String name) {

		// Reset so readEntries does not return early after a previous language finished loading.
		loaded = false;
	
		// A file still being read when another language is chosen is closed first.
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException ioe) {
			}
		}
		stream = Localizer.class.getResourceAsStream("/" + name + ".lp");
		reader = new InputStreamReader(stream);
		
		strings.clear();
		readEntries();
	}
	
	private boolean readEntries()
	{
		if (loaded)
			return true;
			
		try {
			char[] b = new char[1];
			StringBuffer str = new StringBuffer();
			int readBytes = 0;
			int i = 0;
			boolean exitLoop = false;
			
			while (!exitLoop) {
				readBytes = reader.read(b, 0, 1);
				if (readBytes <= -1) {
					// Treating end of stream as a newline lets a last line without a line break
					// still be stored.
					b[0] = '\n';
					loaded = true; //we're done loading
					exitLoop = true; //ensure this is the final loop iteration
				}
				if (b[0] == '\n') { //end of line, process decoding of file
					String s = str.toString().trim();
					if (!s.startsWith("#") && s.length() > 2 && s.indexOf("=") != -1) {
						String id = s.substring(0, s.indexOf("=")).trim();
						String val = s.substring(s.indexOf("=") + 1).trim();
						str.setLength(0);
						for (int y = 0; y < val.length(); y++) {
							if (('\\') == val.charAt(y)) {
								if (('n') == val.charAt(y + 1)) {
									str.append('\n');
									y++;
								} else {
									str.append((char) Integer.parseInt(val.substring(y + 2, y + 6), 16));
									y += 5;
								}
							} else {
								str.append(val.charAt(y));
							}
							
						}
						if (id != null) {
							strings.put(id, str.toString());
							// Every 20th distinct id ends this batch with loaded still false; a
							// duplicate id replaces its value without growing the count.
							if ((strings.size() % 20) == 0) {
								exitLoop = true; //break out of while loop
							}
						}
					}
					
					str.setLength(0);

				} else if ('\r' != b[0]) {
					str.append(b[0]);
				}
				if (i > 69) { // garbage collect every 71 characters read
					System.gc();
					i = 0;
				} else {
					i++;
				}
			}
		} catch (IOException e) {
		}
		
		// The stream is closed and both references dropped only once end of stream was reached.
		if (loaded) {
			try {
				stream.close();
				stream = null;
				reader = null;
			} catch (IOException ioe) {
			}
		}
		
		return loaded;
	}

	public static final boolean isLoaded()
	{
		return instance != null;
	}

	public static final void init(String name)
	{
		try
		{
			if(instance == null)
				instance = new Localizer(name);
			else
				instance.load(name);
		}
		catch(Exception e)
		{
			// With no instance left, getString returns each id unchanged.
			instance = null;
		}
	}

	public static final boolean reload()
	{
		return instance.readEntries();
	}

	public static final String getString(String id)
	{
		if(id == null)
			return null;
		if(instance == null)
			return id;
		
		final String val = (String) instance.strings.get(id);

		return val != null ? val : id;
	}
	
	public static final String getDeviceLocale() {
		String l = AppHost.midlet.getAppProperty("Force-Locale");
		
		// "Force-Locale" wins only with exactly two characters; otherwise microedition.locale is
		// cut to two, so "de-DE" gives "de".
		if (l == null || l.length() != 2) {
			l = System.getProperty("microedition.locale");
			if (l == null)
				return null;
			l = l.substring(0, 2);
		}
		
		return l;
	}
	
	public static final String getLocaleCode(int locale) {
		if (locale >= 0 && locale < LOCALE_COUNT)
			return LOCALES[locale];
		
		//safety - there's some weird error, just return the first one;
		return LOCALES[0];
	}
	
	public static final int indexOfLocale(String locale) {
		for (int i = 0; i < LOCALE_COUNT; i++) {
			if (LOCALES[i].equals(locale))
				return i;
		}
		// Unknown codes, null included, yield the invalid index used at startup.
		return LOCALE_COUNT;
	}

	public static final int getLocaleIndex() {
		return currentLocale;
	}
	
	
	
	public static final void setLocaleIndex(int locale) {
		currentLocale = locale;
	}
	
	public static final void applyCurrentLocale() {
		// An invalid index falls back to LOCALES[0], so the starting index loads "en".
		init(getLocaleCode(currentLocale));
	}
	
	public static final boolean hasValidLocaleIndex()
	{
		final int locale = getLocaleIndex();
		return (locale >= 0 && locale < LOCALE_COUNT);
	}


	public static final boolean isValidLocaleIndex(int i)
	{
		return (i >= 0 && i < LOCALE_COUNT);
	}

}
