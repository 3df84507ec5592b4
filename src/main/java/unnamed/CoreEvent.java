/*
 * Carries one event as plain public fields: two ints naming the event, five int parameters and
 * three object slots. Every shorter constructor delegates to the ten-argument one. It fills the
 * ints it omits with 0 and the objects with null, so a receiver can read any field without
 * checking for unset ints. CountdownView, for one, reacts to type 5 only when param1 matches its
 * owner id, and it sends type 5 events with ids 4 and 5.
 */
package unnamed;

/*
 * Core Event Class
 */
public final class CoreEvent {

	public CoreEvent(int eventType, int eventID) {
		this(eventType, eventID, 0, 0, 0, 0, 0, null, null, null);
	}

	public CoreEvent(int eventType, int eventID, int param1) {
		this(eventType, eventID, param1, 0, 0, 0, 0, null, null, null);
	}

	public CoreEvent(int eventType, int eventID, int param1, int param2) {
		this(eventType, eventID, param1, param2, 0, 0, 0, null, null, null);
	}

	public CoreEvent(int eventType, int eventID, int param1, int param2, int param3) {
		this(eventType, eventID, param1, param2, param3, 0, 0, null, null, null);
	}

	public CoreEvent(int eventType, int eventID, Object object1) {
		this(eventType, eventID, 0, 0, 0, 0, 0, object1, null, null);
	}

	/**
	 * Note the order here: param1 comes before the two objects, and param2 to param5 stay 0.
	 */
	public CoreEvent(int eventType, int eventID, int param1, Object object1, Object object2) {
		this(eventType, eventID, param1, 0, 0, 0, 0, object1, object2, null);
	}

	public CoreEvent(int eventType, int eventID, int param1, Object object1) {
		this(eventType, eventID, param1, 0, 0, 0, 0, object1, null, null);
	}

	public CoreEvent(int eventType, int eventID, int param1, int param2, Object object1) {
		this(eventType, eventID, param1, param2, 0, 0, 0, object1, null, null);
	}

	public CoreEvent(int eventType, int eventID, int param1, int param2, int param3, int param4, int param5, Object object1, Object object2, Object object3) {
		this.eventType = eventType;
		this.eventId = eventID;
		this.param1 = param1;
		this.param2 = param2;
		this.param3 = param3;
		this.param4 = param4;
		this.param5 = param5;
		this.object1 = object1;
		this.object2 = object2;
		this.object3 = object3;
	}

	/**
	 * Lists every field in declaration order after the prefix MCOREEvent{; StringBuffer prints a
	 * null object slot as null.
	 */
	public final String toString() {
		return (new StringBuffer("MCOREEvent{eventType=")).append(this.eventType).append(", eventID=").append(this.eventId).append(", param1=").append(this.param1).append(", param2=").append(this.param2).append(", param3=").append(this.param3).append(", param4=").append(this.param4).append(", param5=").append(this.param5).append(", object1=").append(this.object1).append(", object2=").append(this.object2).append(", object3=").append(this.object3).append('}').toString();
	}

	public int eventType;
	public int eventId;
	public int param1;
	public int param2;
	public int param3;
	public int param4;
	public int param5;
	public Object object1;
	public Object object2;
	public Object object3;

}
