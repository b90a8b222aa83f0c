/*
 * Exercises EditorService's three operations on a generated video. show renders one frame with
 * subtitles and queued actions, play streams pictures and samples to a listener while skipping
 * deleted parts, and edit writes a new file. Each test gets a fresh Spring context holding only
 * LocaleMessageSource, FileService and EditorService, which is closed afterwards. Each test also
 * gets a queue with one stand-alone text action and a single chat message two seconds after a
 * fixed start date.
 */
package com.ralrino.service;

import static com.ralrino.media.MediaFiles.S;
import static com.ralrino.media.MediaFiles.frame;
import static com.ralrino.media.MediaFiles.gray;
import static com.ralrino.media.MediaFiles.isRed;
import static com.ralrino.media.MediaFiles.loudness;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrino.config.LocaleMessageSource;
import com.ralrino.entities.Message;
import com.ralrino.media.MediaFiles;
import com.ralrino.media.editor.MediaEditor;
import com.ralrino.media.editor.Part;
import com.ralrino.media.editor.tool.UserActionQueue;
import com.ralrino.media.editor.tool.addstandalonetext.AddStandAloneTextAction;
import com.ralrino.media.player.PlayListener;
import com.ralrino.media.player.VideoPlayer;
import com.xuggle.xuggler.IAudioSamples;
import com.xuggle.xuggler.IVideoPicture;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class EditorServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AnnotationConfigApplicationContext context;
    private EditorService editorService;
    private File video;
    private UserActionQueue queue = new UserActionQueue();
    private Date start = new Date(1500000000000L);
    /**
     * The message time minus the start is 2000 ms, so its subtitle belongs between the 1.5 S and
     * 2.5 S frames sampled below.
     */
    private List<Message> messages = Collections.singletonList(new Message(new Date(start.getTime() + 2000), "hello"));

    @Before
    public void setUp() throws Exception {
        context = new AnnotationConfigApplicationContext(LocaleMessageSource.class, FileService.class, EditorService.class);
        editorService = context.getBean(EditorService.class);
        video = MediaFiles.video(folder.getRoot());
        // The action's frames at 4.5 S are black with a red centre, which is how the tests
        // recognise it.
        queue.addUserAction(new AddStandAloneTextAction(video.getPath(), "alone", 4 * S, 5 * S,
                MediaFiles.redSquare(folder.getRoot()).getPath()));
    }

    @After
    public void tearDown() {
        context.close();
    }

    @Test
    public void showsThePictureAtThePositionWithSubtitlesAndOverlays() throws Exception {
        BufferedImage image = editorService.show(video, messages, queue, start, false, 2500000);
        // With subtitles off, both the centre pixel and the bottom-left pixel at (10,357) match
        // the source gray expected for that position.
        assertEquals(gray(2500000), gray(image, 320, 180));
        assertEquals(gray(2500000), gray(image, 10, 357));
        // Turning the flag on darkens (10,357) at 2.5 S, after the message, but leaves the 1.5 S
        // frame untouched.
        assertTrue(gray(editorService.show(video, messages, queue, start, true, 2500000), 10, 357) < 20);
        assertEquals(gray(1500000), gray(editorService.show(video, messages, queue, start, true, 1500000), 10, 357));
        image = editorService.show(video, messages, queue, start, false, 4500000);
        assertTrue(gray(image, 2, 2) < 20 && isRed(image, 320, 180));
    }

    @Test
    public void playsTheFileWithoutTheDeletedParts() throws Exception {
        List<Long> pictures = new ArrayList<>();
        List<Long> samples = new ArrayList<>();
        // A one-element array lets the anonymous listener set the flag, because captured locals
        // must be effectively final.
        boolean[] ended = new boolean[1];
        long begin = System.currentTimeMillis();
        editorService.play(video, null, Arrays.asList(new Part(1 * S, 4 * S)), queue, messages, start, false,
                new PlayListener() {
                    @Override
                    public void onVideo(IVideoPicture video, long timestamp, MediaEditor player) {
                        pictures.add(timestamp);
                    }

                    @Override
                    public void onAudio(IAudioSamples audio, long timestamp, MediaEditor player) {
                        samples.add(timestamp);
                    }

                    @Override
                    public void onEnd() {
                        ended[0] = true;
                    }
                });
        // play blocks until the end. The 3 S left after deleting 1–4 S play in real time, so more
        // than 2.5 s must pass.
        assertTrue(System.currentTimeMillis() - begin > 2500);
        // Pictures are 40000 apart, so 960000 is the last one before the cut, 4040000 the first
        // after it, and 5960000 the last in the file.
        assertTrue(ended[0] && pictures.contains(960000L) && pictures.contains(4040000L) && pictures.contains(5960000L));
        assertTrue(pictures.stream().noneMatch(time -> time >= 1 * S && time <= 4 * S));
        assertTrue(samples.size() > 100 && samples.stream().noneMatch(time -> time >= 1 * S && time <= 4 * S));
    }

    @Test
    public void editsTheFile() throws Exception {
        // Cutting 1–2 S from 6 S leaves 5 S, so the stand-alone text adds no time. The silence
        // file replaces the audio over the whole result.
        File edited = editorService.edit(video, MediaFiles.silence(folder.getRoot()), messages, start, true,
                new ArrayList<>(Arrays.asList(new Part(1 * S, 2 * S))), queue, null);
        assertEquals(5 * S, MediaFiles.duration(edited), 0.4 * S);
        BufferedImage image = frame(edited, 2500000);
        // Output 2.5 S shows source 3.5 S, because the removed second shifts everything after it
        // back.
        assertEquals(gray(3500000), gray(image, 320, 180), 10);
        assertTrue(gray(image, 10, 357) < 20);
        assertEquals(gray(500000), gray(frame(edited, 500000), 10, 357), 10);
        // Output 3.8 S is source 4.8 S, which lies inside the stand-alone text action.
        image = frame(edited, 3800000);
        assertTrue(gray(image, 2, 2) < 20 && isRed(image, 100, 100));
        assertEquals(0, loudness(edited, 0, 5 * S), 0);
        // Editing the result again with no parts, actions or audio must still yield a file of 25
        // frames per second.
        File again = editorService.edit(edited, null, messages, start, false, new ArrayList<>(), new UserActionQueue(),
                null);
        assertEquals(25, editorService.getMetadata(again, true).getFrameRate(), 0);
    }

    @Test
    public void playsAModifiedPartOnlyWhenItsOwnLineIsSet() throws Exception {
        VideoPlayer player = new VideoPlayer(video, null, new ArrayList<>(), queue, messages, start, false,
                new LocaleMessageSource());
        player.setAudioLine(AudioSystem.getSourceDataLine(new AudioFormat(44100, 16, 2, true, false)));
        // The test passes if playModifiedPart returns without throwing once a 44.1 kHz, 16-bit,
        // stereo, signed little-endian line is set.
        player.playModifiedPart(IAudioSamples.make(1024, 2), 0);
    }
}
