/*
 * Builds MediaEditor and VideoPlayer instances for a call's file and drives them. show renders one
 * picture, play starts a player and keeps it so that stop can reach it, and edit writes a new
 * file. edit first writes a copy without the deleted parts, then moves the queued actions onto
 * that shorter timeline and applies them with UserActionPerformer.
 */
package com.ralrino.service;

import com.ralrino.config.LocaleMessageSource;
import com.ralrino.entities.Message;
import com.ralrino.media.Metadata;
import com.ralrino.media.editor.MediaEditor;
import com.ralrino.media.editor.Part;
import com.ralrino.media.editor.tool.ImageOverlayAction;
import com.ralrino.media.editor.tool.UserAction;
import com.ralrino.media.editor.tool.UserActionPerformer;
import com.ralrino.media.editor.tool.UserActionQueue;
import com.ralrino.media.player.PlayListener;
import com.ralrino.media.player.VideoPlayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.io.FilenameUtils;
import org.springframework.stereotype.Service;

/**
 * Shows, plays and edits the file of a call. Times are in Metadata.TIME_UNIT, on the file's own
 * timeline.
 */
@Service
public class EditorService {

    @Resource
    private LocaleMessageSource messageSource;

    @Resource
    private FileService fileService;

    /**
     * Volatile so that stop, called from another thread, sees the player that play set last.
     */
    private volatile VideoPlayer player;

    public Metadata getMetadata(File file, boolean isVideo) throws IOException {
        return new Metadata(file, null, messageSource, isVideo);
    }

    /**
     * The picture at the position with the queued overlays, and the chat messages as subtitles
     * when embedded.
     */
    public BufferedImage show(File file, List<Message> messages, UserActionQueue userActionQueue, Date startDate,
                              boolean embed, long position) throws IOException {
        // A fresh queue holding only the overlay actions, which leaves the caller's queue and its
        // listeners untouched.
        UserActionQueue overlays = new UserActionQueue();
        userActionQueue.getActions().stream()
                .filter(action -> action instanceof ImageOverlayAction)
                .forEach(overlays::addUserAction);
        // No separate audio, no deleted parts and no output file, since only one picture is
        // rendered.
        return new MediaEditor(file, null, new ArrayList<>(), overlays, messages, startDate, embed, null, messageSource)
                .show(position);
    }

    /**
     * Plays the file without the deleted parts until it ends or stop is called.
     */
    public void play(File file, File audio, List<Part> deletedParts, UserActionQueue userActionQueue,
                     List<Message> messages, Date startDate, boolean embed, PlayListener listener) throws Exception {
        // The reference is replaced, not stopped, so a player started earlier keeps running unless
        // stop was called first.
        VideoPlayer player = new VideoPlayer(file, audio, deletedParts, userActionQueue, messages, startDate, embed,
                messageSource);
        player.addListener(listener);
        this.player = player;
        player.start();
    }

    public void stop(boolean stopSilent) {
        // A local copy, so the null check and both calls use the same player even if play swaps it
        // meanwhile.
        VideoPlayer player = this.player;
        if (player != null) {
            player.setSilent(stopSilent);
            player.stop();
        }
    }

    /**
     * A new file without the deleted parts, with the subtitles when embedded and the separate
     * audio, to which the queued actions are then applied at their places in it.
     */
    public File edit(File file, File audio, List<Message> messages, Date startDate, boolean embed,
                     List<Part> deletedParts, UserActionQueue userActionQueue, File substituteFile) throws Exception {
        // The temporary output takes the substitute's extension when there is one, otherwise the
        // source file's.
        String extension = FilenameUtils.getExtension((substituteFile != null ? substituteFile : file).getName());
        File output = new File(fileService.getTemporaryFilePath(extension));
        // First pass: the file without the deleted parts, with subtitles if embedded and with the
        // separate audio.
        File edited = new MediaEditor(file, audio, deletedParts, null, messages, startDate, embed, output, messageSource)
                .start();
        // Changes the actions in the caller's queue in place, so their times become positions in
        // the edited file.
        for (UserAction action : userActionQueue.getActions()) {
            action.setStartTime(trim(action.getStartTime(), deletedParts));
            action.setEndTime(trim(action.getEndTime(), deletedParts));
        }
        // Second pass: the queued actions run on the edited file with its own metadata.
        new UserActionPerformer(edited, getMetadata(edited, true), userActionQueue, fileService).execute();
        return edited;
    }

    /**
     * Subtracts, for each deleted part, the amount of it that lies before the time, using original
     * times throughout. Example: parts 10 to 20 and 30 to 40 move time 35 by 10 and by 5, giving
     * 20. Time 5 lies before both parts, so it stays 5.
     */
    private long trim(long time, List<Part> deletedParts) {
        long trimmed = time;
        for (Part part : deletedParts) {
            trimmed -= Math.max(0, Math.min(time, part.getEnd()) - part.getBegin());
        }
        return trimmed;
    }
}
