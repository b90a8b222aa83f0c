/*
 * Reacts to incoming chat messages when the send-message option is on. For each other user in the
 * message it looks for an in-progress call with a member of that chat, then records the user as a
 * participant and sends the recording notice once. Each such user gets its own polling thread, so
 * the chat callback returns at once while the call is looked up.
 */
package com.ralrino.skype;

import com.ralrino.Settings;
import com.ralrino.tools.CallLogger;
import com.skype.Call;
import com.skype.ChatMessage;
import com.skype.ChatMessageAdapter;
import com.skype.Skype;
import com.skype.User;

import java.util.Arrays;
import java.util.List;

public class AddedUserChatNotificationListener extends ChatMessageAdapter {
    private CallTracker callTracker;

    public AddedUserChatNotificationListener(CallTracker callTracker){
       this.callTracker = callTracker;
    }
    @Override
    public void chatMessageReceived(final ChatMessage chatMessage)  {
        try {
            if (Settings.getOptSendMsg()) {
                List<User> allUsers = Arrays.asList(chatMessage.getAllUsers());
                final List<User> users = Arrays.asList(chatMessage
                        .getChat().getAllMembers());
                for (final User user : allUsers) {
                    // The local profile is skipped so the recorder never notifies or records
                    // itself.
                    if (!user.getId().equals(Skype.getProfile().getId())) {
                        new Thread() {
                            @Override
                            public void run() {
                                // Polls every 200 ms for up to 120000 ms, at most 600 checks.
                                // delay grows even when a check throws, so each thread stops
                                // within about two minutes.
                                int totalWaitTime = 120000; //120 sec.
                                int waitTime = 200; //0.2 sec.
                                int delay = 0;
                                boolean found = false;
                                while (delay < totalWaitTime && !found) {
                                    try {
                                        Thread.sleep(waitTime);

                                        Call[] allCalls = user.getAllCalls();
                                        // A call counts only when it is in progress, its partner
                                        // is a member of this chat, and the tracker marks a call
                                        // in progress. The tracker deduplicates both the
                                        // participant and the message.
                                        for (Call call : allCalls)
                                            if (call.getStatus() == Call.Status.INPROGRESS
                                                    && users.contains(call.getPartner())
                                                    && callTracker.isInprogress() ) {
                                                callTracker.addParticipant(user);
                                                callTracker.sendChatMessage(user);
                                                found = true;
                                                break;
                                            }
                                    } catch (Exception e) {
                                        CallLogger.logError("Chat message received error", e);
                                    }
                                    delay += waitTime;

                                }

                            }
                        }.start();
                    }
                }
            }
        } catch (Exception ex) {
            CallLogger.logError("Chat message received error", ex);
        }
    }
}
