/*
 * Plays one bundled sound from the app's raw resources and lets the user copy it to external
 * storage to use as the default ringtone, the alarm sound or a contact's ringtone, or to send it
 * to another app. onCreate reads the title, resource name and number from the launching intent,
 * builds a MediaPlayer for the raw resource, starts playback at once and wires four option layouts
 * to click listeners. Each listener sets the shared fields outputDir, filePrefix and targetType,
 * then calls getRawFile or getRawFileContacts; these copy the resource and leave a MediaStore URI
 * in ringtoneUri for asDefaultRingtone or asAlarm to read. A Handler runnable polls the player
 * every 100 ms to move the seek bar and work out the time left. A nested audio-focus listener
 * pauses, stops or resumes playback, and banner and interstitial ads are set up at start.
 */
package com.brarerio.ringtone;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class Activity_Playrings_birds extends AppCompatActivity {
    public AdView smallAdView;
    public InterstitialAd interstitialAd;
    /**
     * Assigned in onCreate. onDestroy abandons audio focus through it, so it must be set before
     * the activity is destroyed.
     */
    public AudioManager audioManager = null;
    public OnAudioFocus audioFocus;
    /**
     * Created in onCreate and set back to null by stopSong and onBackClick. The play click
     * listener rebuilds it from rawResId when it finds it null.
     */
    public MediaPlayer mediaPlayer;
    public ImageButton playButton;
    public TextView songLengthText;
    public LinearLayout ringtoneLayout, alarmLayout, contactLayout, shareLayout;
    /**
     * Both values are in milliseconds. duration is read once in onCreate and is also the seek
     * bar's maximum.
     */
    public double currentPosition = 0, duration = 0;
    public Handler handler = new Handler();
    public SeekBar seekBar;
    public boolean playing;
    public String songTitle = "";
    /**
     * Each option listener assigns this before copying, because the copy methods build the
     * destination path from it.
     */
    public File outputDir;
    /**
     * Holds the "fnameis" extra. It is used both as the raw resource name and as the base of the
     * copied file's name.
     */
    public String rawFileName = "";
    /**
     * rawResId is looked up by name in onCreate. getIdentifier returns 0 when no raw resource has
     * that name.
     */
    public int fileNumber = 1, rawResId = 0;
    /**
     * True means the next play click starts playback and false means it pauses. It starts true,
     * and autostart sets it to false.
     */
    public boolean paused = true;
    /**
     * Written by both copy methods. It is null after a failed copy and otherwise holds the URI
     * from the last MediaStore insert.
     */
    public Uri ringtoneUri;
    /**
     * filePrefix leads both the copied file's name and its media title; for example, "R" plus the
     * resource name plus ".ogg". targetType chooses which MediaStore flags getRawFile sets and
     * whether a send intent goes out.
     */
    public String filePrefix = "", targetType = "";

    /**
     * Copies into the top folder with prefix "R" and makes the copy the default ringtone.
     * getRawFile must run first, because asDefaultRingtone reads the ringtoneUri it leaves.
     */
    public View.OnClickListener ringtoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            outputDir = new File(Environment.getExternalStorageDirectory(), "/._nBalajiRings/");
            filePrefix = "R";
            targetType = "Ringtone";
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
            getRawFile(rawFileName);
            asDefaultRingtone();
            showInterstitialAd();
        }
    };

    /**
     * Copies into the Alarm subfolder with prefix "A" and sets the copy as the alarm sound, in the
     * same order as the ringtone listener.
     */
    public View.OnClickListener alarmClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            filePrefix = "A";
            outputDir = new File(Environment.getExternalStorageDirectory(),"/._nBalajiRings/Alarm/");
            targetType = "Alarms";
            // Files already in the Alarm folder are removed first. Any failure during deletion is
            // ignored, so the copy still goes ahead.
            try {
                doDelete(outputDir);
            } catch (Exception e) {
            }
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
            getRawFile(rawFileName);
            asAlarm();
            showInterstitialAd();
        }
    };

    /**
     * Clears the Contacts subfolder, copies the sound there with prefix "C", then opens the
     * contact picker with the copied file.
     */
    public View.OnClickListener contactClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            targetType = "Contacts";
            filePrefix = "C";
            outputDir = new File(Environment.getExternalStorageDirectory(),"/._nBalajiRings/Contacts/");
            try {
                doDelete(outputDir);
            } catch (Exception e) {}
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
            getRawFileContacts(rawFileName);
            // The editor receives a file URI built from the same path getRawFileContacts wrote,
            // not ringtoneUri. ringtoneUri only decides whether the editor opens at all.
            if (ringtoneUri != null) openContactEditor(Uri.fromFile(new File(new File(outputDir.toString(), filePrefix +rawFileName +".ogg").getAbsolutePath())));
        }
    };

    /**
     * Starts the contact list screen with ACTION_EDIT and the file URI in the "contFilenm" extra,
     * using request code 1. Any exception while starting it is ignored.
     */
    public final void openContactEditor(Uri fileUri) {
        try {
            Intent intent = new Intent(this, Activity_Contact_List.class);
            intent.setAction(Intent.ACTION_EDIT);
            intent.putExtra("contFilenm", fileUri.toString());
            startActivityForResult(intent, 1);
        } catch (Exception e) {}
    }

    /**
     * Copies into the top folder with prefix "Sh". The send itself happens inside getRawFile's
     * Share branch, not here.
     */
    public View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            outputDir = new File(Environment.getExternalStorageDirectory(),"/._nBalajiRings/");
            filePrefix     = "Sh";
            targetType     = "Share";
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
            getRawFile(rawFileName);
        }
    };

    /**
     * permissionRequestCode is the code passed with the runtime permission request. The same
     * permission array is used both to check and to request.
     */
    public int permissionRequestCode = 1;
    public String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.SET_WALLPAPER, Manifest.permission.SET_WALLPAPER_HINTS};

    /**
     * Returns false at the first permission that has not been granted. Below API 23, or when the
     * context or array is null, it returns true without checking, because runtime permissions only
     * exist from that version. An empty array also returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // mediaPlayer is nulled on focus loss and on back; playing again then creates a new one.
            if (paused) {
                if (mediaPlayer == null) {
                    mediaPlayer = MediaPlayer.create(Activity_Playrings_birds.this, rawResId);
                }
                // MediaPlayer.create returns an already prepared player, so a player made just
                // above can be started directly.
                mediaPlayer.start();
                currentPosition = mediaPlayer.getCurrentPosition();
                seekBar.setProgress((int) currentPosition);
                // Starts the 100 ms polling that keeps the bar and the time text in step with the
                // player.
                handler.postDelayed(progressUpdater, 100);
                playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_circle));
                paused = false;
            } else {
                mediaPlayer.pause();
                playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_circle));
                paused = true;
                // On pause, an interstitial is shown only if one has already loaded.
                showInterstitialAd();
            }
        }
    };

    /**
     * Seeks only while the player is playing, using the bar's progress at the moment of the touch.
     */
    public final void seekToTouchedProgress(View v) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(((SeekBar) v).getProgress());
        }
    }

    /**
     * Holds the time remaining as "minutes : seconds" with no zero padding. For example, 65,000 ms
     * left gives "1 : 5".
     */
    public String timeText = "0 : 0";
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                currentPosition = mediaPlayer.getCurrentPosition();

                seekBar.setProgress((int) currentPosition);
                // Example: a duration of 30,500 and a position of 5,000 leave 25,500 ms. That is 0
                // minutes and 25 seconds in total, minus 0 minutes' worth, giving "0 : 25".
                long timeRemaining = (long) (duration - currentPosition);
                timeText = String.format("%d : %d",
                        TimeUnit.MILLISECONDS.toMinutes(timeRemaining),
                        TimeUnit.MILLISECONDS.toSeconds(timeRemaining) - TimeUnit.MINUTES.toSeconds(
                                TimeUnit.MILLISECONDS.toMinutes(timeRemaining)));
                // The runnable reposts itself for as long as mediaPlayer is non-null. The loop
                // stops on the first tick that finds the player null.
                handler.postDelayed(this, 100);
                // "0 : 0" means under one second remains; for example, 800 ms gives 0 and 0. That
                // case counts as the end: paused becomes true, the bar returns to 0, and the
                // branch below then shows the play icon.
                if(timeText.equals("0 : 0")){
                    playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_circle));
                    paused = true;
                    seekBar.setProgress(0);
                }
                // The icon is set from paused on every tick, so it also follows changes made by
                // the audio-focus listener.
                if (paused) {
                    playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_circle));
                } else {
                    playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_circle));
                }
            }
        }
    };

    /**
     * Does nothing when no URI exists or system settings may not be written; canWriteSettings
     * shows its own toast in that case.
     */
    public void asAlarm() {
        if (ringtoneUri == null || !canWriteSettings()) {
            return;
        }
        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM, ringtoneUri);
        Toast.makeText(this, "Alarm ringtone changed.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Same guard as asAlarm, but it sets the default phone ringtone instead of the alarm sound.
     */
    public void asDefaultRingtone() {
        if (ringtoneUri == null || !canWriteSettings()) {
            return;
        }
        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, ringtoneUri);
        Toast.makeText(this, "Default ringtone changed.", Toast.LENGTH_SHORT).show();
    }

    /** setActualDefaultRingtoneUri throws a SecurityException until the user grants WRITE_SETTINGS. */
    public boolean canWriteSettings() {
        // Below API 23 this returns true without any check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getApplicationContext())) {
            Toast.makeText(this, "Allow modifying system settings first.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    /**
     * Called once from onCreate on the player returned by MediaPlayer.create. Any exception from
     * prepare is ignored, so start runs either way. It then syncs the bar, starts polling and
     * shows the pause icon, just as a play click does.
     */
    public void autostart() {
        try {
            mediaPlayer.prepare();
        } catch (Exception e) {
        }
        mediaPlayer.start();
        currentPosition = mediaPlayer.getCurrentPosition();

        seekBar.setProgress((int) currentPosition);
        handler.postDelayed(progressUpdater, 100);
        playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_circle));
        paused = false;
    }

    /**
     * Needs interstitialAd to be set. It is called from setupAds and again after each ad closes,
     * so a fresh ad is ready for the next show.
     */
    public final void loadInterstitialAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the interstitial only once an ad has finished loading; otherwise it does nothing.
     */
    public final void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Must run after setContentView, since it looks up the banner view. The banner is hidden when
     * loading fails and shown once it loads. The interstitial is created, loaded here and reloaded
     * each time it closes.
     */
    public final void setupAds() {
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.advapp_id));
        smallAdView = findViewById(R.id.smalladv);
        smallAdView.loadAd(new AdRequest.Builder().build());
        smallAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                smallAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                smallAdView.setVisibility(View.VISIBLE);
            }
        });

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.full_ads_ringtone));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }
        });
        loadInterstitialAd();
    }

    // Deletes the files inside a directory tree; the directories themselves are kept.
    public void doDelete(File f) throws Exception {
        // For a directory it recurses into each child. For a file it throws on the first failed
        // delete, which stops the rest of the walk.
        if (f.isDirectory()) {
            for (File c : f.listFiles())
                doDelete(c);
        } else if (!f.delete())
            throw new Exception("Failed to delete " + f + "!");
    }

    /**
     * Asks for any runtime permissions still missing. On API 23 and later it also opens this
     * package's system screen for writing settings if that is not yet allowed. Neither result is
     * waited for, so onCreate goes on at once.
     */
    public final void requestStartupPermissions() {
        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(getApplicationContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
                startActivity(intent);
            }
        }
    }

    /**
     * Copies the raw resource named rawfilenm to outputDir/filePrefix+name.ogg and registers that
     * file with MediaStore. The URI of the last insert, or null when the copy failed, is left in
     * ringtoneUri, which asDefaultRingtone and asAlarm read, so this must run before either of them.
     */
    public void getRawFile(String rawfilenm) {
        rawFileName = rawfilenm;
        File ringtoneFile = new File(outputDir.toString(), filePrefix + rawFileName + ".ogg");
        Uri rawUri = Uri.parse(
                "android.resource://" + getApplicationContext().getPackageName() + "/raw/" + rawFileName);
        ContentResolver contentResolver = getApplicationContext().getContentResolver();
        AssetFileDescriptor rawDescriptor = null;
        try {
            rawDescriptor = contentResolver.openAssetFileDescriptor(rawUri, "r");
        } catch (FileNotFoundException e) {
        }
        try {
            // Copies in 1024-byte chunks.
            byte[] buffer = new byte[1024];
            FileInputStream input = rawDescriptor.createInputStream();
            // FileOutputStream replaces any existing file with the same name.
            FileOutputStream output = new FileOutputStream(ringtoneFile);
            while (true) {
                // read returns up to 1024 bytes, or -1 at the end. For example, a 2,500-byte
                // resource reads as 1024, 1024, 452 and then -1.
                int count = input.read(buffer);
                if (count == -1) {
                    output.close();
                    input.close();
                    break;
                }
                output.write(buffer, 0, count);
            }
        } catch (IOException e) {
            // Nothing is registered, set or sent for a copy that failed.
            ringtoneUri = null;
            Toast.makeText(this, "Could not copy the ringtone.", Toast.LENGTH_SHORT).show();
            return;
        }
        ContentValues values = new ContentValues();
        values.put("_data", ringtoneFile.getAbsolutePath());
        values.put("title", filePrefix+rawFileName);
        values.put("mime_type", "audio/ogg");
        // Read after the copy loop, so the size is the number of bytes actually written.
        values.put("_size", ringtoneFile.length());
        values.put("artist", getString(R.string.app_name));

        // Each insert below first deletes the previous media row for the same file.
        String flagColumn = "is_ringtone";
        // Trace by target. Ringtone skips this block, so only the final insert runs, with
        // is_ringtone. Alarms inserts here and then again below with is_alarm. Share sends the
        // file, inserts here and then again below with is_ringtone. Contacts does nothing here and
        // gets only the final insert.
        if (!this.targetType.equals("Ringtone")) {
            if (this.targetType.equals("Alarms")) {
                values.put("is_alarm", true);
                values.put("is_music", true);
                Uri alarmUri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
                getContentResolver().delete(alarmUri, "_data=?", new String[]{ringtoneFile.getAbsolutePath()});
                ringtoneUri = contentResolver.insert(alarmUri, values);
                flagColumn = "is_alarm";
            } else if (!this.targetType.equals("Contacts")) {
                if (this.targetType.equals("Share")) {
                    // A content URI, so that the app it is sent to can open the file with the grant below.
                    Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", ringtoneFile);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    // setPackage limits the send to the single package named here. startActivity
                    // throws ActivityNotFoundException if no activity in that package handles it.
                    intent.setPackage("com.whatsapp");
                    intent.setType("audio/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                }
                values.put("is_music", true);
                Uri musicUri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
                getContentResolver().delete(musicUri, "_data=?", new String[]{ringtoneFile.getAbsolutePath()});
                ringtoneUri = contentResolver.insert(musicUri, values);
            }
        }
        // flagColumn stays "is_ringtone" unless the Alarms branch ran, so a shared copy is also
        // flagged as a ringtone here.
        values.put(flagColumn, true);
        values.put("is_music", true);
        Uri mediaUri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
        // Deleting by _data just before inserting keeps the same path from being listed twice in
        // MediaStore.
        getContentResolver().delete(mediaUri, "_data=?", new String[]{ringtoneFile.getAbsolutePath()});
        ringtoneUri = contentResolver.insert(mediaUri, values);
    }

    /**
     * Makes the same copy as getRawFile but performs a single MediaStore insert, without deleting
     * an earlier row first. When called from contactClickListener, targetType is always
     * "Contacts", so the row is marked as a ringtone.
     */
    public void getRawFileContacts(String rawfilenm) {
        rawFileName = rawfilenm;
        File ringtoneFile = new File(outputDir.toString(), filePrefix + rawFileName + ".ogg");
        Uri rawUri = Uri.parse(
                "android.resource://" + getApplicationContext().getPackageName() + "/raw/" + rawFileName);
        ContentResolver contentResolver = getApplicationContext().getContentResolver();
        AssetFileDescriptor rawDescriptor = null;
        try {
            rawDescriptor = contentResolver.openAssetFileDescriptor(rawUri, "r");
        } catch (FileNotFoundException e) {
        }
        try {
            byte[] buffer = new byte[1024];
            FileInputStream input = rawDescriptor.createInputStream();
            FileOutputStream output = new FileOutputStream(ringtoneFile);
            while (true) {
                int count = input.read(buffer);
                if (count == -1) {
                    output.close();
                    input.close();
                    break;
                }
                output.write(buffer, 0, count);
            }
        } catch (IOException e) {
            // Nothing is registered, set or sent for a copy that failed.
            ringtoneUri = null;
            Toast.makeText(this, "Could not copy the ringtone.", Toast.LENGTH_SHORT).show();
            return;
        }
        ContentValues values = new ContentValues();
        values.put("_data", ringtoneFile.getAbsolutePath());
        values.put("title", filePrefix+rawFileName);
        values.put("mime_type", "audio/ogg");
        values.put("_size", ringtoneFile.length());
        values.put("artist", getString(R.string.app_name));

        if (this.targetType.equals("Contacts")) {
            values.put("is_ringtone", true);
        } else if (this.targetType.equals("Share")) {
            Uri uri = Uri.parse(ringtoneFile.getAbsolutePath());
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setPackage("com.whatsapp");
            intent.setType("audio/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        }
        values.put("is_music", true);
        // The URI from this insert decides whether contactClickListener opens the contact editor.
        ringtoneUri = contentResolver.insert(MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath()), values);
    }


    /**
     * Stops and releases the player and sets the field to null, so the polling loop ends. It then
     * destroys the banner and finishes. It is reached both from the home button and from
     * onBackPressed.
     */
    public void onBackClick() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if(smallAdView!=null){
            smallAdView.destroy();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        onBackClick();
        super.onBackPressed();
    }

    /**
     * Reads the "title", "fnameis" and "fileno" extras, and "fileno" must be a decimal integer
     * string. It builds the player and views, starts playback, attaches the listeners and finally
     * requests audio focus.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_setringtone);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Runs after setContentView, because setupAds looks up the banner view.
        setupAds();
        requestStartupPermissions();
        Intent intent = getIntent();
        songTitle = intent.getExtras().getString("title");
        rawFileName = intent.getExtras().getString("fnameis");
        fileNumber = Integer.parseInt(intent.getExtras().getString("fileno"));

        // getIdentifier returns 0 when the name matches no raw resource, and MediaPlayer.create
        // returns null when it cannot create a player.
        rawResId = getResources().getIdentifier("" + rawFileName, "raw", getPackageName());
        mediaPlayer = MediaPlayer.create(this, rawResId);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        getSupportActionBar().setTitle(songTitle);
        playButton = findViewById(R.id.ivb_play);
        songLengthText = findViewById(R.id.tvSongLength);
        ringtoneLayout = findViewById(R.id.myLayoutRingtone);
        alarmLayout = findViewById(R.id.myLayoutAlarm);
        contactLayout = findViewById(R.id.myLayoutContact);
        shareLayout = findViewById(R.id.mySharering);


        // The duration is formatted the same way as timeText; for example, 125,000 ms shows as "2
        // : 5".
        duration = mediaPlayer.getDuration();

        String duraText = String.format("%d : %d",TimeUnit.MILLISECONDS.toMinutes((long) duration), TimeUnit.MILLISECONDS.toSeconds((long)duration)
                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long)duration)));
        songLengthText.setText(duraText);

        seekBar = findViewById(R.id.grb_seek_bar);
        // The bar's range is in milliseconds, so its progress can be passed straight to seekTo.
        seekBar.setMax((int) duration);
        seekBar.setPadding(0, 0, 0, 0);
        // Seeks on every touch event while playing. Returning false lets the SeekBar handle the
        // touch itself, so the thumb still moves.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                seekToTouchedProgress(v);
                return false;
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser check ignores the progress updates made by progressUpdater, so only
                // the user's drags cause a seek.
                if (fromUser && mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        playButton.setOnClickListener(playClickListener);
        // Playback starts as soon as the screen opens, before the option listeners are attached.
        autostart();
        ringtoneLayout.setOnClickListener(ringtoneClickListener);
        alarmLayout.setOnClickListener(alarmClickListener);
        contactLayout.setOnClickListener(contactClickListener);
        shareLayout.setOnClickListener(shareClickListener);
        audioFocus = new OnAudioFocus(this);
        // The same listener object is later passed to abandonAudioFocus in onDestroy.
        audioManager.requestAudioFocus(audioFocus, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_setting, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Sends plain text containing a store link built from this app's package name.
     */
    public void shareApp() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT,
                "Tirupati Balaji Ringtones-Wallpapers:\n\n" + "https://play.google.com/store/apps/details?id="
                        + getApplicationContext().getPackageName());
        intent.setType("text/plain");
        startActivity(intent);
    }

    /**
     * Uses the market scheme for this package and shows a toast when no app can open it.
     */
    public void rateApp() {
        String marketUrl = "market://details?id=" + getApplicationContext().getPackageName();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "Can't load play store", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The home button behaves like back. The result always comes from the superclass, after any
     * item has been handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackClick();
                break;
            case R.id._share:
                shareApp();
                break;
            case R.id._rate:
                rateApp();
                break;

            case R.id._ourapp:
                Intent ourAppsIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
                startActivity(ourAppsIntent);
                break;
            case R.id._ourpolicy:
                Uri uri = Uri.parse("https://privacy-policy.example/p/privacy-policy.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * The banner may already have been destroyed by onBackClick. Focus is abandoned with the same
     * listener that onCreate registered.
     */
    @Override
    public void onDestroy() {
        if(smallAdView!=null){
            smallAdView.destroy();
        }
        audioManager.abandonAudioFocus(audioFocus);
        super.onDestroy();
    }

    /**
     * Setting the field to null after release makes later code treat the player as gone. The next
     * play click builds a new one.
     */
    public void stopSong() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            playing = false;
            mediaPlayer = null;
        }
    }

    /**
     * Unlike stopSong, this keeps the player so it can resume from the same position.
     */
    public void pauseSong() {

        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    /**
     * Created in onCreate with the activity itself, so activity and the outer instance are the
     * same object. activity.mediaPlayer and mediaPlayer therefore name the same field.
     */
    public class OnAudioFocus implements AudioManager.OnAudioFocusChangeListener {
        public Activity_Playrings_birds activity;

        public OnAudioFocus(Activity_Playrings_birds activity) {
            this.activity = activity;
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                // While ducked, the volume drops to a tenth on both channels. The gain case
                // restores it to full.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // Lower the volume, because something else is also playing audio over you.
                    if (activity.mediaPlayer != null && activity.mediaPlayer.isPlaying()) activity.mediaPlayer.setVolume(.1f, .1f);
                    break;
                // A temporary loss pauses the player but keeps it, and shows the play icon.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Check if media is currently playing
                    if (activity.mediaPlayer != null && activity.mediaPlayer.isPlaying()) {
                        // Since we lost audio focus temporarily, we will pause our media player, but we
                        // hold off on killing resources.
                        pauseSong();
                        //set the buttons on the player
                        playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_circle));
                        paused = true;
                    }
                    break;

                // A permanent loss releases the player and shows the play icon. A later play click
                // creates a new player.
                case AudioManager.AUDIOFOCUS_LOSS:
                    // We have lost focus, so we stop our media player and release its resources.
                    if (mediaPlayer == null) return;
                    stopSong();
                    playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_circle));
                    paused = true;
                    break;

                // Both fields are the same, so when no player exists this returns at once.
                // Otherwise it resumes at full volume and shows the pause icon, even if the user
                // had paused before the loss.
                case AudioManager.AUDIOFOCUS_GAIN:
                    // We have gained focus:
                    if (activity.mediaPlayer == null) {
                        if (mediaPlayer == null) return;
                        try {
                            mediaPlayer.start();
                            playing = true;
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    } else if (mediaPlayer != null) {
                        activity.mediaPlayer.start();
                        activity.mediaPlayer.setVolume(1f, 1f);
                        playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_circle));
                        paused = false;
                    }
                    break;
            }
        }

    }

}
