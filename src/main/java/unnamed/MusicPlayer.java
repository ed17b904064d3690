/*
 * Plays one of six looping MIDI tracks through a lazily created singleton. play loads the
 * requested track when none is loaded or the index is nonzero; otherwise it restarts the loaded
 * player. It then applies the static volume through update. stop releases and drops the player, so
 * the next play loads anew. A volume of 0 makes play do nothing.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
	private static MusicPlayer instance;
	public static byte volume = 60;
	/**
	 * Track passed when sound comes back on: index 0 restarts the loaded track (or loads track 0).
	 */
	public static final int RESUME_TRACK = 0;
	private Player playerInstance = null;
	public int markedTrack;
	private String[] tracks = {"/music/menu.mid", "/music/logo.mid", "/music/map.mid", "/music/stage1.mid", "/music/stage2.mid", "/music/boss.mid"};

	public static MusicPlayer getInstance() {
		if (instance == null) {
			instance = new MusicPlayer();
		}
		return instance;
	}
	private void load(int index) {
		try {
			// setLoopCount(-1) loops without end. markedTrack is set to 0 whatever index is
			// loaded, and load failures are swallowed.
			this.playerInstance = Manager.createPlayer(getClass().getResourceAsStream(this.tracks[index]), "audio/midi");
			this.playerInstance.prefetch();
			this.playerInstance.setLoopCount(-1);
			this.markedTrack = 0;
		} catch (IOException e) {
		} catch (MediaException e) {
		}
	}

	public final void play(int track) {
		if (volume > 0) {
			try {
				if (this.playerInstance == null) {
					this.load(track);
				} else if (0 != track) {
					stop();
					this.load(track);
				}
				this.playerInstance.start();
				update();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Applies volume (0..100) to the loaded track when its player offers a VolumeControl.
	 */
	public final void update() {
		if (this.playerInstance != null) {
			VolumeControl control = (VolumeControl) this.playerInstance.getControl("VolumeControl");
			if (control != null) {
				control.setLevel(volume);
			}
		}
	}

	public final void stop() {
		try {
			if (this.playerInstance != null) {
				this.playerInstance.stop();
				// deallocate and close free the player's resources, and nulling it makes the next
				// play load again.
				this.playerInstance.deallocate();
				this.playerInstance.close();
				this.playerInstance = null;
			}
		} catch (Exception e) {
		}
	}
}
