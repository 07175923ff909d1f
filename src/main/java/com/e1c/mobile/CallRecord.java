/*
 * Holds one call's number, direction, state and times, and reports each event to native together
 * with all of them.
 */
package com.e1c.mobile;

/**
 * One tracked call. state is 0 while an incoming call rings, 1 once answered and 2 for an outgoing
 * call; direction is 0 for outgoing and 1 for incoming.
 */
public final class CallRecord {
	public final TelephonyToolsImpl telephony;
	public final long handle;
	public final String number;
	public final long startTime;
	public final int direction;
	public int state;
	/**
	 * Stays 0 until onCallAnswered sets it; endTime likewise stays 0 until something sets it.
	 */
	public long answerTime;
	public long endTime;

	public CallRecord(TelephonyToolsImpl telephony, long handle, String number, long time, int state, int direction) {
		this.telephony = telephony;
		this.handle = handle;
		this.number = number;
		this.startTime = time;
		this.state = state;
		this.direction = direction;
	}

	public void start() {
		// Event 0 tells native that the call has started.
		report(0);
	}

	public void report(int event) {
		TelephonyToolsImpl.onCallEvent(handle, number, direction, event, startTime, answerTime, endTime);
	}
}
