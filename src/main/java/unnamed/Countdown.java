package unnamed;

/**
 * Timer (co.Timer) that queues one event once its delay has passed after loading.
 * Layout: id delay(ms) eventType eventId param1.
 */
public final class Countdown extends SceneObject
{
	private long dueTime;
	private int eventType;
	private int eventId;
	private int param1;

	public final void load(TextScanner scanner) throws Exception
	{
		ready = false;
		id = scanner.nextInt();
		// The delay counts from load, not from the first update.
		dueTime = System.currentTimeMillis() + scanner.nextInt();
		eventType = scanner.nextInt();
		eventId = scanner.nextInt();
		param1 = scanner.nextInt();
	}

	public final void updateSlide() throws Exception
	{
		// A dueTime of 0 marks the event as already sent, so the event is dispatched once only.
		if (0 != dueTime && dueTime <= System.currentTimeMillis())
		{
			dueTime = 0;
			AppHost.screen.dispatch(new CoreEvent(eventType, eventId, param1));
		}
	}
}
