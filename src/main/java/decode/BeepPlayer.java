/*
 * Decides once, when constructed, whether to beep, and prepares the player for that single beep.
 */
package decode;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.gallalio.android.valtetix.R;

/**
 * The scan beep: played only while the ringer is in normal mode. The player releases itself once
 * the beep has played.
 */
public final class BeepPlayer {
    public final boolean playBeep;
    public final MediaPlayer mediaPlayer;

    public BeepPlayer(Activity activity) {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // A missing audio service counts as normal mode, so the beep stays on.
        playBeep = audio == null || audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
        // create can return null, which leaves no player even when playBeep is true.
        mediaPlayer = playBeep ? MediaPlayer.create(activity, R.raw.beep) : null;
        // The player is released after its first completion, so each instance plays at most once.
        if (mediaPlayer != null)
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
    }
}
