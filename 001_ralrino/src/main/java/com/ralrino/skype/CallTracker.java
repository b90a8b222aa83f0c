/*
 * Tracks one recorded call: its start and end times, the participants seen, and which users have
 * already been told the call is recorded. reset starts a new call and finish ends it, and
 * isInprogress is derived from those two times. The separate inprogress flag is set only by
 * callers. Both lists are synchronized, and check-then-add steps also lock the list itself so
 * listener threads cannot add duplicates.
 */
package com.ralrino.skype;

import com.ralrino.Constant;
import com.ralrino.tools.CallLogger;
import com.skype.Skype;
import com.skype.SkypeException;
import com.skype.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class CallTracker {
    private final List<String> participants = Collections.synchronizedList(new ArrayList<String>());
    // to prevent multiple notification about new user
    private final List<String> sentMessages = Collections.synchronizedList(new ArrayList<String>());
    private Date startTime;
    private Date endTime;
    private boolean inprogress;

    public boolean wasInprogress() {
        return inprogress;
    }

    public boolean isInprogress() {
        return getStartTime() != null && getEndTime() == null;
    }

    public void setInprogress(boolean inprogress) {
        this.inprogress = inprogress;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    /**
     * Participants are keyed by the display string from getParticipantInfo, not by id alone.
     */
    public void addParticipant(User user) {
        synchronized (participants) {
            String cinfo = getParticipantInfo(user);
            if (!participants.contains(cinfo)) {
                participants.add(cinfo);
                CallLogger.logMessage("Call partner is " + cinfo);
            }
        }
    }

    /**
     * The id is recorded only after the send succeeds, so a failed send throws and a later attempt
     * retries. A second call for the same user within one recording sends nothing.
     */
    public void sendChatMessage(User user) throws SkypeException {
        synchronized (sentMessages) {
            if (sentMessages.contains(user.getId())) {
                return;
            }
            Skype.chat(user.getId()).send(Constant.CALL_IS_RECORDING);
            sentMessages.add(user.getId());
            CallLogger.logMessage("Sent message about recording call to " + user);
        }
    }

    public boolean hasParticipant(User user) {
        synchronized (participants) {
            String cinfo = getParticipantInfo(user);
            return participants.contains(cinfo);
        }
    }


    /**
     * Builds "id (full name)", e.g. id u42 with name Test User gives "u42 (Test User)". An empty
     * name or a failed name lookup leaves just "u42".
     */
    private String getParticipantInfo(User user) {
        StringBuilder sb = new StringBuilder();

        if (user.getId() != null && !user.getId().equals("")) {
            sb.append(user.getId());
        }
        try {
            if (user.getFullName() != null && !user.getFullName().equals("")) {
                sb.append(" (").append(user.getFullName()).append(")");
            }

        } catch (SkypeException e) {
            CallLogger.logError("Can't get full name for user with id "
                    + user.getId(), e);
        }
        return sb.toString();
    }

    public void finish() {
        this.endTime = new Date();
    }

    /**
     * Starts a new call: it clears the end time and both lists and stamps the start time as now,
     * so isInprogress is true until finish is called.
     */
    public void reset() {
        synchronized (participants) {
            this.endTime = null;
            this.startTime = new Date();
            participants.clear();
            sentMessages.clear();
            this.inprogress =false;
        }
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Start: ").append(getStart()).append(";\n");
        sb.append("End: ").append(getEnd()).append("; \n");
        sb.append("Participants: ").append(getParticipants());
        return sb.toString();

    }

    /**
     * Expects a start time, as set by reset or setStartTime.
     */
    public String getStart() {
        return startTime.toString();
    }

    public String getEnd() {
        return endTime != null ? endTime.toString() : "unknown";
    }

    public String getParticipants() {
        StringBuilder sb = new StringBuilder();
        synchronized (participants) {
            Iterator<String> iterator = participants.iterator();
            while (iterator.hasNext()) {
                String p = iterator.next();
                sb.append(p);
                if (iterator.hasNext()) {
                    sb.append(", ");
                }
            }
        }
        return sb.toString();

    }
}
