/*
 * Shows a volume slider popup that previews an alert tone on the music stream and passes the
 * chosen level back. preview builds the popup and wires its listeners to one VolumePreview
 * instance, whose play and stop share the player and the saved volume. Each play first calls stop,
 * so at most one player exists and the stream's earlier level is restored before a new one is set.
 * Dismissing the popup, by OK or any other way, calls stop, so the user's own volume comes back.
 */
package common;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import app.backup.DatabaseHelper;
import app.backup.ThemeUtil;
import c4.PopupDialog;
import gmin.app.flashsms.free.R;

public class VolumePreview {
    private final AudioManager audioManager;
    private final Activity activity;
    private final String toneUri;
    private MediaPlayer player;
    /**
     * -1 means no volume is waiting to be restored; play sets it and stop resets it.
     */
    private int previousVolume = -1;

    private VolumePreview(Activity activity, String toneUri) {
        this.activity = activity;
        this.toneUri = toneUri;
        audioManager = (AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * A popup with a SeekBar over the music stream's range, set at volume. A change plays the
     * tone (when one is set) at the chosen volume, like the alert does; OK posts the volume in arg1.
     */
    public static void preview(Activity activity, DatabaseHelper dbHelper, int volume, String toneUri, final Handler.Callback callback) {
        final VolumePreview preview = new VolumePreview(activity, toneUri);
        final int max = preview.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        PopupDialog dialog = new PopupDialog();
        dialog.inflate(activity, R.layout.volume_preview_dlg);
        View view = dialog.getContentView();
        final PopupWindow window = dialog.getPopupWindow();
        dialog.setTitle(activity.getString(R.string.text_VolumeC));
        final TextView percent = view.findViewById(R.id.vol_pct_tv);
        final SeekBar seekBar = (SeekBar) view.findViewById(R.id.vol_sb);
        seekBar.setMax(max);
        // Clamps the stored volume to the stream's range, e.g. 20 with a max of 15 becomes 15; it
        // is set before the listener is attached, so it plays nothing.
        seekBar.setProgress(Math.max(0, Math.min(volume, max)));
        // Integer percentage, e.g. progress 7 of max 15 gives 700 / 15 = 46 %.
        percent.setText((100 * seekBar.getProgress() / max) + " %");
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean tracking = false;

            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                percent.setText((100 * progress / max) + " %");
                if (!tracking)  // while dragging, the tone plays once the thumb is let go
                    preview.play(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar sb) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar sb) {
                tracking = false;
                preview.play(sb.getProgress());
            }
        });
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                preview.stop();
            }
        });
        view.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first runs the dismiss listener, which stops the tone and restores
                // the volume before the result is posted.
                window.dismiss();
                Message message = new Message();
                message.arg1 = seekBar.getProgress();
                // The Handler is bound to the calling thread's looper, so the callback runs later
                // on that thread with the level in arg1.
                new Handler(callback).sendMessage(message);
            }
        });
        dialog.show(activity, activity.getWindow().getDecorView(), ThemeUtil.getPopupStyle(activity));
    }

    /** Plays the tone with the music stream set to volume; the earlier volume comes back on stop. */
    private void play(int volume) {
        // stop restores the earlier level first, so the value read below is the user's own level
        // even when previews follow each other.
        stop();
        if (toneUri == null || toneUri.isEmpty())
            return;
        previousVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Flag 0 changes the level without showing the system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        player = new MediaPlayer();
        try {
            player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build());
            player.setDataSource(activity.getApplicationContext(), Uri.parse(toneUri));
            player.prepare();
            player.start();
        } catch (Exception e) {
            // A tone that fails to load or start releases the player and puts the volume back.
            stop();
        }
    }

    private void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (previousVolume != -1) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, previousVolume, 0);
            previousVolume = -1;
        }
    }
}
