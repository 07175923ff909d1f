package com.e1c.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Date;

/**
 * kind 0 handles incoming SMS; any other kind handles outgoing-call and phone-state broadcasts and
 * tracks calls in TelephonyToolsImpl.calls.
 */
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
            if (!TelephonyToolsImpl.supportTelephony())
                return;
            final BaseBundle extras = intent.getExtras();
            if (null == extras)
                return;
            // A long SMS arrives as several PDUs. Their bodies are joined in order, and the sender
            // is taken from the first one.
            final Object[] objects = (Object[]) extras.get("pdus");
            if (null == objects || objects.length == 0)
                return;
            final SmsMessage[] messages = new SmsMessage[objects.length];
            final StringBuilder builder = new StringBuilder();
            for (int i = 0; i < objects.length; i++)
            {
                messages[i] = SmsMessage.createFromPdu((byte[]) objects[i]);
                builder.append(messages[i].getMessageBody());
            }
            final String address = messages[0].getOriginatingAddress();
            final String body = builder.toString();
            // While handle is 0, received messages are dropped.
            if (this.telephony.handle != 0)
            {
                final Date date = new Date();
                final long time = date.getTime();
                TelephonyToolsImpl.onSmsReceived(this.telephony.handle, address, body,
                        time);
            }
            break;
        default:
            // One timestamp taken at receipt serves as the start, answer or end time below.
            final Date date2 = new Date();
            final long time2 = date2.getTime();
            final String action = intent.getAction();
            final BaseBundle extras2 = intent.getExtras();
            if (action == null || extras2 == null)
                return;
            // Outgoing calls are recorded before the support check, so they are tracked even when
            // supportTelephony() is false.
            if (action.equals("android.intent.action.NEW_OUTGOING_CALL"))
            {
                final String string = extras2
                        .getString("android.intent.extra.PHONE_NUMBER");
                final CallRecord callRecord = new CallRecord(
                        this.telephony, this.telephony.handle, string, time2,
                        2, 0);
                TelephonyToolsImpl.calls.add(callRecord);
                callRecord.start();
                return;
            }
            if (!TelephonyToolsImpl.supportTelephony())
                return;
            if (action.equals("android.intent.action.PHONE_STATE"))
            {
                final String string2 = extras2.getString("state");
                final String string3 = extras2
                        .getString("incoming_number");
                // A broadcast without a state is ignored.
                if (string2 == null)
                    return;
                if (string2.equals(TelephonyManager.EXTRA_STATE_RINGING))
                {
                    // Ringing without a number is ignored. A number already present in calls is
                    // not added a second time.
                    if (string3 == null || string3.isEmpty())
                        return;
                    // A call from this number is already tracked
                    final ArrayList<CallRecord> list = TelephonyToolsImpl.calls;
                    for (int j = 0, size = list.size(); j < size; ++j)
                    {
                        if (list.get(j).number.equals(string3))
                            return;
                    }
                    final CallRecord callRecord2 = new CallRecord(
                            this.telephony, this.telephony.handle, string3,
                            time2, 0, 1);
                    TelephonyToolsImpl.calls.add(callRecord2);
                    callRecord2.start();
                    return;
                }
                else
                {
                    CallRecord callRecord3;
                    if (string2
                            .equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
                    {
                        // Without a number, the first record in state 0 is marked answered. With a
                        // number, only a state-0 record with that number is. If none matches,
                        // nothing happens.
                        if (string3 == null || string3.isEmpty())
                        {
                            final ArrayList<CallRecord> list3 = TelephonyToolsImpl.calls;
                            for (int l = 0, size3 = list3.size(); l < size3; ++l)
                            {
                                final CallRecord callRecord4 = list3.get(l);
                                if (callRecord4.state == 0)
                                {
                                    TelephonyToolsImpl.onCallAnswered(callRecord4,
                                            time2);
                                    return;
                                }
                            }
                        }
                        else
                        {
                            final ArrayList<CallRecord> list2 = TelephonyToolsImpl.calls;
                            for (int k = 0, size2 = list2.size(); k < size2; ++k)
                            {
                                callRecord3 = list2.get(k);
                                if (callRecord3.number.equals(string3)
                                        && callRecord3.state == 0)
                                {
                                    TelephonyToolsImpl.onCallAnswered(callRecord3,
                                            time2);
                                    return;
                                }
                            }
                        }
                    }
                    else if (string2
                            .equals(TelephonyManager.EXTRA_STATE_IDLE)
                            && string3 != null && !string3.isEmpty())
                    {
                        // IDLE needs a number. Only the first record with that number gets its end
                        // time and is reported finished; onCallFinished drops it from calls, so a
                        // later call from the same number is tracked again.
                        final ArrayList<CallRecord> list4 = TelephonyToolsImpl.calls;
                        for (int n = 0, size4 = list4.size(); n < size4; ++n)
                        {
                            callRecord3 = list4.get(n);
                            if (callRecord3.number.equals(string3))
                            {
                                callRecord3.endTime = time2;
                                TelephonyToolsImpl.onCallFinished(callRecord3);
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
