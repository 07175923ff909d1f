/*
 * Turns SMS and call broadcasts into calls on TelephonyToolsImpl. Kind 0 joins the PDUs of an
 * incoming SMS into one body and reports it with the sender of the first part. Other kinds track
 * calls in the shared TelephonyToolsImpl.calls list. An outgoing call, or a ringing number not yet
 * tracked, adds a CallRecord and starts it. OFFHOOK passes a matching record whose state is 0 to
 * onCallAnswered, and IDLE finishes the first record with that number. Event times are wall-clock
 * milliseconds taken when the broadcast arrives.
 */
package com.e1c.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Date;

public final class TelephonyEventReceiver extends BroadcastReceiver
{
    public final int kind;
    public final TelephonyToolsImpl telephony;

    public TelephonyEventReceiver(final TelephonyToolsImpl telephony,
            final int kind)
    {
        super();
        this.kind = kind;
        this.telephony = telephony;
    }

    public void onReceive(final Context context, final Intent intent)
    {
        switch (this.kind)
        {
        case 0:
            // Without telephony support, no SMS is reported.
            if (!TelephonyToolsImpl.supportTelephony())
                return;
            final BaseBundle extras = intent.getExtras();
            if (null == extras)
                return;
            final Object[] pdus = (Object[]) extras.get("pdus");
            if (null == pdus || pdus.length == 0)
                return;
            // A long SMS arrives as several PDUs, and their bodies are appended in array order;
            // for example, parts "Hel" and "lo" give "Hello".
            final SmsMessage[] messages = new SmsMessage[pdus.length];
            final StringBuilder builder = new StringBuilder();
            for (int i = 0; i < pdus.length; i++)
            {
                messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                builder.append(messages[i].getMessageBody());
            }
            // The sender is read from the first part only.
            final String address = messages[0].getOriginatingAddress();
            final String body = builder.toString();
            // With handle 0 the message is assembled but not reported.
            if (this.telephony.handle != 0)
            {
                final long time = new Date().getTime();
                TelephonyToolsImpl.onSmsReceived(this.telephony.handle, address, body,
                        time);
            }
            break;
        default:
            // The time is taken before any checks, so it reflects when the broadcast arrived.
            final long eventTime = new Date().getTime();
            final String action = intent.getAction();
            final BaseBundle callExtras = intent.getExtras();
            if (action == null || callExtras == null)
                return;
            // Outgoing calls are recorded before the telephony-support check below, so they are
            // tracked even without that support.
            if (action.equals("android.intent.action.NEW_OUTGOING_CALL"))
            {
                final String number = callExtras
                        .getString("android.intent.extra.PHONE_NUMBER");
                final CallRecord outgoingCall = new CallRecord(
                        this.telephony, this.telephony.handle, number, eventTime,
                        2, 0);
                TelephonyToolsImpl.calls.add(outgoingCall);
                outgoingCall.start();
                return;
            }
            // Phone-state handling below requires telephony support.
            if (!TelephonyToolsImpl.supportTelephony())
                return;
            if (action.equals("android.intent.action.PHONE_STATE"))
            {
                final String state = callExtras.getString("state");
                final String number = callExtras
                        .getString("incoming_number");
                if (state == null)
                    return;
                if (state.equals(TelephonyManager.EXTRA_STATE_RINGING))
                {
                    // A ringing call without a number is ignored, because every later step matches
                    // records by number.
                    if (number == null || number.isEmpty())
                        return;
                    // A call from this number is already tracked
                    final ArrayList<CallRecord> calls = TelephonyToolsImpl.calls;
                    // Repeated RINGING broadcasts for a number that is already tracked add
                    // nothing.
                    for (int i = 0, size = calls.size(); i < size; ++i)
                    {
                        if (calls.get(i).number.equals(number))
                            return;
                    }
                    final CallRecord incomingCall = new CallRecord(
                            this.telephony, this.telephony.handle, number,
                            eventTime, 0, 1);
                    TelephonyToolsImpl.calls.add(incomingCall);
                    incomingCall.start();
                    return;
                }
                else
                {
                    if (state
                            .equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
                    {
                        // With no number, the first record whose state is 0 is answered. For
                        // example, with records for A and B both in state 0, A is answered.
                        if (number == null || number.isEmpty())
                        {
                            final ArrayList<CallRecord> calls = TelephonyToolsImpl.calls;
                            for (int i = 0, size = calls.size(); i < size; ++i)
                            {
                                final CallRecord call = calls.get(i);
                                if (call.state == 0)
                                {
                                    TelephonyToolsImpl.onCallAnswered(call,
                                            eventTime);
                                    return;
                                }
                            }
                        }
                        else
                        {
                            // With a number, the record must match both the number and state 0; a
                            // number with no matching record is ignored.
                            final ArrayList<CallRecord> calls = TelephonyToolsImpl.calls;
                            for (int i = 0, size = calls.size(); i < size; ++i)
                            {
                                final CallRecord call = calls.get(i);
                                if (call.number.equals(number)
                                        && call.state == 0)
                                {
                                    TelephonyToolsImpl.onCallAnswered(call,
                                            eventTime);
                                    return;
                                }
                            }
                        }
                    }
                    else if (state
                            .equals(TelephonyManager.EXTRA_STATE_IDLE)
                            && number != null && !number.isEmpty())
                    {
                        // IDLE needs a number. Only the first record with that number gets its end
                        // time and is reported finished; onCallFinished drops it from calls, so a
                        // later call from the same number is tracked again.
                        final ArrayList<CallRecord> calls = TelephonyToolsImpl.calls;
                        for (int i = 0, size = calls.size(); i < size; ++i)
                        {
                            final CallRecord call = calls.get(i);
                            // Number comparison is exact string equality, so the same number in a
                            // different format does not match.
                            if (call.number.equals(number))
                            {
                                call.endTime = eventTime;
                                TelephonyToolsImpl.onCallFinished(call);
                                return;
                            }
                        }
                    }
                }
            }
            break;
        }
    }
}
