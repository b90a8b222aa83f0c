/*
 * Sends the recording notice to the partner of one watched call once its status becomes in
 * progress and the send-message option is on. CallTracker keeps this to one message per user.
 */
package com.ralrino.skype;

import com.ralrino.Settings;
import com.skype.Call;
import com.skype.CallStatusChangedListener;
import com.skype.SkypeException;

public class ChatNotificationListener implements CallStatusChangedListener {
    private CallTracker callTracker;
    private Call call;

    public ChatNotificationListener(Call call, CallTracker callTracker) {
        this.call = call;
        this.callTracker = callTracker;
    }

    @Override
    public void statusChanged( Call.Status status) throws SkypeException {
        if (status == Call.Status.INPROGRESS) {
           if(Settings.getOptSendMsg()) {
               callTracker.sendChatMessage(call.getPartner());
            }
        }

    }

}
