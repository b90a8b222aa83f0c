/*
 * Writes metadata tags into a recorded audio file using jaudiotagger, taking the title and
 * description text from an EvernoteModel. writeTags builds a new default tag instead of editing
 * the existing one, fills it from the model and the CallTracker, and commits it to the file. Any
 * failure is logged and reported as false.
 */
package com.ralrino.mp3;

import com.ralrino.skype.CallTracker;
import com.ralrino.tools.CallLogger;
import com.ralrino.ui.model.EvernoteModel;
import com.ralrino.ui.util.FormatUtil;

import java.io.File;
import java.util.Calendar;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

public class Mp3TagWriter {
    private EvernoteModel evernoteModel;

    public Mp3TagWriter(EvernoteModel evernoteModel){
        setEvernoteModel(evernoteModel);
    }

    /**
     * Falls back to the default model, so the title and comment come from the default settings.
     */
    public Mp3TagWriter(){
        this(EvernoteModel.createDefaultEvernoteModel());
    }

    public boolean writeTags(String fileName, CallTracker callTracker) {
        try{
            AudioFile mp3 = AudioFileIO.read(new File(fileName));
 
            Tag tag = mp3.createDefaultTag();
            Calendar calendar = Calendar.getInstance();
            tag.setField(FieldKey.TITLE, getEvernoteModel().getTitle());
            tag.setField(FieldKey.PRODUCER , "Example Software");
            tag.setField(FieldKey.COMPOSER, "Example Software");
            tag.setField(FieldKey.GENRE, "Conversation");
            // The description macro is expanded with the call's details, then markup tags are
            // stripped so the comment holds plain text.
            tag.setField(FieldKey.COMMENT, FormatUtil.removeTags(getEvernoteModel().formatDescriptionMacro(callTracker)));
            // The year field is set only when the call has a start time, and holds that time's
            // year as a decimal string.
            if (callTracker.getStartTime() != null) {
                calendar.setTime(callTracker.getStartTime());
                tag.setField(FieldKey.YEAR, calendar.get(Calendar.YEAR) + "");
             }

            mp3.setTag(tag);
            mp3.commit();

            CallLogger.logMessage("Tags were addded successfully!");
            return true;
        }catch(Exception ex ){
            CallLogger.logError("Tags error", ex);
            return false;
        }
    }

    public EvernoteModel getEvernoteModel() {
        return evernoteModel;
    }

    public void setEvernoteModel(EvernoteModel evernoteModel) {
        this.evernoteModel = evernoteModel;
    }
}
