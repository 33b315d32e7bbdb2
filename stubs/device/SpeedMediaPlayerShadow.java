package device;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The device's part of playback speed, which Robolectric's media player lacks: a media player keeps
 * the PlaybackParams it was given (speed 1.0 at first). Handed to Robolectric by the tests and the start.
 */
@Implements(MediaPlayer.class)
public class SpeedMediaPlayerShadow extends ShadowMediaPlayer {

	private PlaybackParams params = new PlaybackParams().setSpeed(1.0f);

	@Implementation
	protected PlaybackParams getPlaybackParams() {
		return params;
	}

	@Implementation
	protected void setPlaybackParams(PlaybackParams params) {
		this.params = params;
	}
}
