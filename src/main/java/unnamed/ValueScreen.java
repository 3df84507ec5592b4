/*
 * Scene object that reads its id and one hex value from the scanner, leaving ready false.
 */
package unnamed;

public final class ValueScreen extends SceneObject {

	public final void load(TextScanner scanner) throws Exception {
	    super.ready = false;
	    super.id = scanner.nextInt();
	    this.value2 = scanner.nextHex();
	}

	public int value2;

}
