/*
 * Runs a queue holding every editing action through UserActionPerformer on a generated video, then
 * samples the result's duration, pixels and loudness. It also checks two behaviours of
 * ConcatenateFilesActionExecutor: joining a single file with source deletion off, and returning
 * from a command that floods its error stream. The queue is filled first and execute is called
 * once. The result is then read back from the same File, so the video is rewritten at its own
 * path.
 */
package com.ralrino.media.editor.tool;

import static com.ralrino.media.MediaFiles.S;
import static com.ralrino.media.MediaFiles.frame;
import static com.ralrino.media.MediaFiles.gray;
import static com.ralrino.media.MediaFiles.isRed;
import static com.ralrino.media.MediaFiles.loudness;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrino.config.LocaleMessageSource;
import com.ralrino.media.MediaFiles;
import com.ralrino.media.Metadata;
import com.ralrino.media.editor.tool.addimage.AddImageAction;
import com.ralrino.media.editor.tool.addstandalonetext.AddStandAloneTextAction;
import com.ralrino.media.editor.tool.addtextoverlay.AddTextOverlayAction;
import com.ralrino.media.editor.tool.concatenatefiles.ConcatenateFilesAction;
import com.ralrino.media.editor.tool.concatenatefiles.ConcatenateFilesActionExecutor;
import com.ralrino.media.editor.tool.inserttext.InsertTextAction;
import com.ralrino.media.editor.tool.replaceaudio.ReplaceAudioAction;
import com.ralrino.service.FileService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UserActionPerformerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Fragments are cut at keyframes (one a second) and joined after a short blank video, so
	 * each part is looked at in its middle.
	 */
	@Test
	public void performsEveryToolOnTheFile() throws Exception {
		File video = MediaFiles.video(folder.getRoot());
		String path = video.getCanonicalPath();
		FileService fileService = new FileService();
		OverlayImageGenerator generator = new OverlayImageGeneratorImpl(fileService);
		UserActionQueue queue = new UserActionQueue();
		// Action positions are on the source timeline. The image and the inserted text each add 1
		// S, so later source positions land 1 or 2 S later in the output.
		queue.addUserAction(new AddTextOverlayAction(path, "overlay", 1 * S, 2 * S, generator));
		queue.addUserAction(new AddImageAction(MediaFiles.redSquare(folder.getRoot()).getPath(), 2 * S, 1 * S));
		queue.addUserAction(new AddStandAloneTextAction(path, "alone", 3 * S, 4 * S, generator));
		queue.addUserAction(new ReplaceAudioAction(path, 4 * S, 5 * S, MediaFiles.silence(folder.getRoot()).getPath()));
		queue.addUserAction(new InsertTextAction("inserted", 5 * S, 1 * S, generator));
		new UserActionPerformer(video, new Metadata(video, null, new LocaleMessageSource(), true), queue, fileService).execute();

		// The second test shows the source is 6 S. Adding the 1 S image and the 1 S inserted text
		// gives 8 S, and the short blank video at the joins accounts for the remaining 0.2 S
		// within the 0.4 S tolerance.
		assertEquals(8.2 * S, MediaFiles.duration(video), 0.4 * S);
		assertShows(video, 800000, false, false);
		// The untouched source audio is loud, which gives the later zero-loudness check its
		// contrast.
		assertTrue(loudness(video, 600000, 1000000) > 1000);
		assertShows(video, 1800000, false, true);
		// Source 2 S became the image slot, shown as a dark corner with a red centre.
		BufferedImage image = frame(video, 2800000);
		assertTrue(gray(image, 2, 2) < 20 && isRed(image, 320, 180));
		assertShows(video, 4800000, true, true);
		// Source 4.9 S now plays at 5.9 S, with its picture intact and its audio replaced by
		// silence.
		assertShows(video, 5900000, false, false);
		assertEquals(0, loudness(video, 5800000, 6100000), 0);
		assertShows(video, 6800000, true, true);
	}

	/** The first action lies inside one picture, so both its ends snap to the next keyframe. */
	@Test
	public void keepsThePartsAroundAnActionThatSnapsToNothing() throws Exception {
		File video = MediaFiles.video(folder.getRoot());
		String path = video.getCanonicalPath();
		String silence = MediaFiles.silence(folder.getRoot()).getPath();
		UserActionQueue queue = new UserActionQueue();
		queue.addUserAction(new ReplaceAudioAction(path, 1210000L, 1230000L, silence));
		queue.addUserAction(new ReplaceAudioAction(path, 3 * S, 4 * S, silence));
		new UserActionPerformer(video, new Metadata(video, null, new LocaleMessageSource(), true), queue, new FileService()).execute();
		// Replacing audio keeps the length, so any duration other than 6 S means a fragment around
		// the empty action was lost or doubled.
		assertEquals(6 * S, MediaFiles.duration(video), 0.4 * S);
	}

	@Test
	public void joiningOneFileKeepsItWhenAskedTo() throws Exception {
		File source = MediaFiles.silence(folder.getRoot());
		ConcatenateFilesAction action = new ConcatenateFilesAction(Arrays.asList(source.getPath()));
		// With deletion off, the single source must survive next to the joined copy.
		action.setDeleteSourceFiles(false);
		new ConcatenateFilesActionExecutor(action, new File(folder.getRoot(), "joined.mp3").getPath(), null).execute();
		assertTrue(source.exists() && new File(folder.getRoot(), "joined.mp3").exists());
	}

	/** The progress lines of a long encode, far more than a pipe holds, go to the error stream. */
	@Test(timeout = 60000)
	public void aCommandWithMuchErrorOutputEnds() throws Exception {
		// The command path is relative, so ffmpeg must sit in the working directory. The timeout
		// turns a hang on an undrained stream into a test failure.
		new ConcatenateFilesActionExecutor(null, null, null).executeCommand(
				"./ffmpeg -f lavfi -i nullsrc=s=16x16 -t 3000 -stats_period 0.0001 -f null -");
	}

	/**
	 * Black is judged by the corner pixel at (2,2) being darker than 20, and text by the centre
	 * pixel at (320,180) being brighter than 250.
	 */
	private void assertShows(File video, long position, boolean black, boolean text) throws Exception {
		BufferedImage image = frame(video, position);
		assertEquals(black, gray(image, 2, 2) < 20);
		assertEquals(text, gray(image, 320, 180) > 250);
	}
}
