/*
 * Toggles MP3 playback of one file from one button, keeping the button's text and icon in step
 * with the player. A player is created on the first click after a file is set. It is dropped when
 * playback ends or a new file is set, so the next click builds a new player.
 */
package com.ralrino.ui.listeners;

import com.ralrino.FileHelper;
import com.ralrino.mp3.Mp3Player;
import com.ralrino.skype.RecorderActionHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;

public class PlayButtonActionListener implements ActionListener {

	private static final String PLAY = "Play";
	private static final String PAUSE = "Pause";

	private static final Icon PLAY_ICON = FileHelper.getImageIcon("play-button.png");
	private static final Icon PAUSE_ICON = FileHelper.getImageIcon("pause-button.png");

	private Mp3Player mp3Player;
	/**
	 * True when the next click should start or resume playback.
	 */
	private boolean isPaused = true;
	private String filePath;

	private JButton playButton;

	public PlayButtonActionListener(JButton playButton) {
		this.playButton = playButton;
	}

	public void setFilePath(String filePath) {
		//reset button from previous playing
		if (mp3Player != null) {
			playButton.setIcon(PLAY_ICON);
			playButton.setText(PLAY);
			isPaused = true;
			
			mp3Player.close();
			mp3Player = null;
		}

		this.filePath = filePath;
	}

	public void actionPerformed(final ActionEvent actionEvent) {
		if (mp3Player == null) {
			mp3Player = new Mp3Player(filePath);
			mp3Player.setEndPlayHandler(new RecorderActionHandler() {
				// Runs when playback ends; resets to the play state so the button matches a closed
				// player.
				public void handle() {
					mp3Player.close();
					isPaused = true;
					playButton.setText(PLAY);
					playButton.setIcon(PLAY_ICON);
					mp3Player = null;
				}
			});
		}

		if (isPaused) {
			mp3Player.play();
			playButton.setText(PAUSE);
			playButton.setIcon(PAUSE_ICON);
		} else {
			mp3Player.pause();
			playButton.setText(PLAY);
			playButton.setIcon(PLAY_ICON);
		}
		isPaused = !isPaused;
	}
}
