/*
 * Drives the player activity under Robolectric with a faked host: every data source decodes as 65
 * s long, and the write-settings app op starts denied. openPlayer builds a fresh player for
 * birds_morning before each test. Each test then works through the player's views, the shadow main
 * looper, the shadow content resolver and the intents the player starts. The copy tests share
 * assertCopiedAndRegistered, which compares a copy under ._nBalajiRings on external storage with
 * the raw resource and reads the last media insert. Some tests put a directory where a copy should
 * go, so that the copy fails, then delete it and retry.
 */
package com.brarerio.ringtone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Activity_Playrings_birdsTest {
    /**
     * Faked length of every ringtone in ms; the seek offsets and looper advances below are chosen
     * against it.
     */
    static final int LENGTH = 65000;

    Activity_Playrings_birds player;
    File rings;

    /** The host's part: the phone decodes each ringtone as LENGTH ms long; WRITE_SETTINGS is not granted. */
    static void hostPlaysRingtones() {
        // Every data source, whatever it points to, gets this length and a preparation delay of 0,
        // so prepare completes at once.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
        // Denied by default, so each player starts without the grant and asks for it.
        writeSettings(AppOpsManager.MODE_ERRORED);
    }

    /**
     * Sets the WRITE_SETTINGS op for this app's uid and package in the shadow AppOpsManager. Tests
     * switch it to MODE_ALLOWED midway to see a button that failed succeed after the grant.
     */
    static void writeSettings(int mode) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), "com.brarerio.ringtone", mode);
    }

    @Before
    public void openPlayer() {
        hostPlaysRingtones();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Playrings_birds.class)
                .putExtra("title", "Morning").putExtra("fnameis", "birds_morning").putExtra("fileno", "1");
        // setup runs create, start, resume and visible, so playback has already begun when a test
        // body starts.
        player = Robolectric.buildActivity(Activity_Playrings_birds.class, intent).setup().get();
        // The folder the player copies into; expected copies such as Rbirds_morning.ogg or
        // Alarm/Abirds_morning.ogg are resolved under it.
        rings = new File(Environment.getExternalStorageDirectory(), "._nBalajiRings");
    }

    int playIcon() {
        // Reads which drawable resource the play button was given, so icons are compared by id
        // rather than by image.
        return shadowOf(player.playButton.getDrawable()).getCreatedFromResId();
    }

    /**
     * The shadow resolver records every insert and update made by the player and by the contact
     * list, and supplies cursors for queries.
     */
    ShadowContentResolver host() {
        return shadowOf(player.getContentResolver());
    }

    /** Asserts the copy is the raw ringtone byte for byte and returns the last media row. */
    ContentValues assertCopiedAndRegistered(File copy) throws Exception {
        try (InputStream raw = player.getResources().openRawResource(R.raw.birds_morning)) {
            assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        List<ShadowContentResolver.InsertStatement> inserts = host().getInsertStatements();
        // Only the last insert is read, so a test that clicks twice checks the row from its final,
        // successful copy.
        ContentValues row = inserts.get(inserts.size() - 1).getContentValues();
        assertEquals(copy.getAbsolutePath(), row.getAsString("_data"));
        assertEquals("Ringtones", row.getAsString("artist"));
        assertEquals(copy.length(), (long) row.getAsLong("_size"));
        return row;
    }

    @Test
    public void opensPlayingWithTitleLengthBarAndPermissionRequests() {
        assertEquals("Morning", player.getSupportActionBar().getTitle());
        // 65000 ms is 65 s, which is 1 minute and 5 seconds; the seconds are shown without zero
        // padding.
        assertEquals("1 : 5", player.songLengthText.getText().toString());
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_pause_circle, playIcon());
        // The bar's max is the length in ms, so bar progress and playback position share the same
        // units.
        assertEquals(LENGTH, player.seekBar.getMax());
        // With the stub ads no banner ever loads, and the ad view is expected to be gone.
        assertEquals(View.GONE, player.smallAdView.getVisibility());
        // Runtime permissions are requested at start. Because WRITE_SETTINGS is denied, the player
        // also opens the system settings screen for this package only.
        assertArrayEquals(player.permissions, shadowOf(player).getLastRequestedPermission().requestedPermissions);
        Intent grant = shadowOf(player).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, grant.getAction());
        assertEquals("package:com.brarerio.ringtone", grant.getDataString());
    }

    @Test
    public void playButtonTogglesPlaybackAndIcon() {
        // The player opens playing, so the first click pauses and the second resumes; the icon
        // shows the action the next click would take.
        player.playButton.performClick();
        assertFalse(player.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play_circle, playIcon());
        player.playButton.performClick();
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_pause_circle, playIcon());
    }

    @Test
    public void dragSeeksAlwaysAndTouchSeeksOnlyWhilePlaying() {
        // A drag is a change with fromUser true, and it seeks at once even while playing.
        shadowOf(player.seekBar).getOnSeekBarChangeListener().onProgressChanged(player.seekBar, 30000, true);
        // Runs any work the seek posted to the main thread before the position is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, player.mediaPlayer.getCurrentPosition());
        // setProgress from code reaches the listener with fromUser false, so no seek happens and
        // the position stays 30000.
        player.seekBar.setProgress(10000);
        assertEquals(30000, player.mediaPlayer.getCurrentPosition());
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
        // The touch seeks to the bar's current progress, 10000, not to where the event lands on
        // the bar.
        shadowOf(player.seekBar).getOnTouchListener().onTouch(player.seekBar, touch);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10000, player.mediaPlayer.getCurrentPosition());
        // Paused now, so the same touch leaves the position at 10000 even though the bar reads
        // 20000.
        player.playButton.performClick();
        player.seekBar.setProgress(20000);
        shadowOf(player.seekBar).getOnTouchListener().onTouch(player.seekBar, touch);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10000, player.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void barFollowsPlaybackAndUnderOneSecondLeftCountsAsEnded() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30000));
        // The 100 ms tolerance lets the bar trail the playback position slightly.
        assertEquals(player.mediaPlayer.getCurrentPosition(), player.seekBar.getProgress(), 100);
        assertTrue(player.seekBar.getProgress() >= 29900);
        assertFalse(player.paused);
        // 30000 + 34500 = 64500 ms, 500 ms short of the 65000 end. The player already counts as
        // ended here: paused, bar back at 0, play icon shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(34500));
        assertTrue(player.paused);
        assertEquals(0, player.seekBar.getProgress());
        assertEquals(R.drawable.ic_play_circle, playIcon());
    }

    @Test
    public void setAsRingtoneCopiesRegistersAndMakesItTheDefault() throws Exception {
        // The first click, while WRITE_SETTINGS is denied, sets no default and only tells the user
        // to grant it.
        player.ringtoneLayout.performClick();
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(player, RingtoneManager.TYPE_RINGTONE));
        assertEquals("Allow modifying system settings first.", ShadowToast.getTextOfLatestToast());
        writeSettings(AppOpsManager.MODE_ALLOWED);
        // After the grant the same click copies to Rbirds_morning.ogg at the top of the folder,
        // inserts a ringtone row and makes it the default.
        player.ringtoneLayout.performClick();
        ContentValues row = assertCopiedAndRegistered(new File(rings, "Rbirds_morning.ogg"));
        assertTrue(row.getAsBoolean("is_ringtone"));
        // The new default is the same URI the player keeps in ringtoneUri.
        assertEquals(player.ringtoneUri, RingtoneManager.getActualDefaultRingtoneUri(player, RingtoneManager.TYPE_RINGTONE));
        assertEquals("Default ringtone changed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setAsAlarmEmptiesTheAlarmFolderAndMakesItTheAlarm() throws Exception {
        File older = new File(rings, "Alarm/Aolder.ogg");
        // An earlier alarm copy, which has to be gone after a new alarm is set.
        older.getParentFile().mkdirs();
        older.createNewFile();
        File unwritable = new File(rings, "Alarm/Abirds_morning.ogg");
        // A directory at the copy's own path makes writing the copy fail.
        unwritable.mkdirs();
        // Granted before the first click, so that click fails only because of the copy, not the
        // permission.
        writeSettings(AppOpsManager.MODE_ALLOWED);
        player.alarmLayout.performClick();
        assertTrue(host().getInsertStatements().isEmpty());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(player, RingtoneManager.TYPE_ALARM));
        assertEquals("Could not copy the ringtone.", ShadowToast.getTextOfLatestToast());
        // With the directory gone the retry copies, registers and sets the alarm, and also removes
        // the older file.
        unwritable.delete();
        player.alarmLayout.performClick();
        assertFalse(older.exists());
        ContentValues row = assertCopiedAndRegistered(new File(rings, "Alarm/Abirds_morning.ogg"));
        assertTrue(row.getAsBoolean("is_alarm"));
        assertEquals(player.ringtoneUri, RingtoneManager.getActualDefaultRingtoneUri(player, RingtoneManager.TYPE_ALARM));
        assertEquals("Alarm ringtone changed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setForAContactOpensTheContactListWhichSetsThatContactsRingtone() throws Exception {
        File copy = new File(rings, "Contacts/Cbirds_morning.ogg");
        // A directory at the contact copy's path makes the first click fail with no activity
        // started and nothing inserted.
        copy.mkdirs();
        // Clears intents started during onCreate, such as the settings request, so the null check
        // sees only what this click starts.
        shadowOf(player).clearNextStartedActivities();
        player.contactLayout.performClick();
        assertNull(shadowOf(player).getNextStartedActivity());
        assertTrue(host().getInsertStatements().isEmpty());
        copy.delete();
        // This test never grants WRITE_SETTINGS, so the contact path works without it.
        player.contactLayout.performClick();
        assertTrue(assertCopiedAndRegistered(copy).getAsBoolean("is_ringtone"));
        Intent opened = shadowOf(player).getNextStartedActivity();
        assertEquals(Activity_Contact_List.class.getName(), opened.getComponent().getClassName());
        // The contact list receives the copy's file URI, not the URI of the media row.
        assertEquals(Uri.fromFile(copy).toString(), opened.getStringExtra("contFilenm"));

        RoboCursor contacts = new RoboCursor();
        contacts.setColumnNames(Arrays.asList(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME));
        contacts.setResults(new Object[][]{{7L, "Asha"}, {9L, "Ravi"}});
        // The shadow resolver answers the list's contacts query with two rows, ids 7 and 9.
        host().setCursor(ContactsContract.Contacts.CONTENT_URI, contacts);
        Activity_Contact_List list = Robolectric.buildActivity(Activity_Contact_List.class, opened).setup().get();
        // Position 1 is the second row, so contact 9 is the one updated.
        shadowOf(list.contactList).performItemClick(1);
        ShadowContentResolver.UpdateStatement update = host().getUpdateStatements().get(0);
        assertEquals(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 9), update.getUri());
        assertEquals(Uri.fromFile(copy).toString(),
                update.getContentValues().getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertTrue(list.isFinishing());
    }

    @Test
    public void shareSendsTheCopyToWhatsapp() throws Exception {
        // No grant is given here either; sharing copies to Shbirds_morning.ogg at the top of the
        // folder.
        player.shareLayout.performClick();
        File copy = new File(rings, "Shbirds_morning.ogg");
        assertCopiedAndRegistered(copy);
        // A send intent bound to WhatsApp's package, carrying the copy as an audio stream.
        Intent send = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("audio/*", send.getType());
        // Opening EXTRA_STREAM through the resolver shows that the shared URI reads back the
        // copy's exact bytes.
        try (InputStream sent = player.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertArrayEquals(Files.readAllBytes(copy.toPath()), sent.readAllBytes());
        }
    }

    @Test
    public void menuSharesTheAppRatesItAndOpensPages() {
        shadowOf(player).clickMenuItem(R.id._share);
        assertTrue(shadowOf(player).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("details?id=com.brarerio.ringtone"));
        shadowOf(player).clickMenuItem(R.id._rate);
        assertEquals("market://details?id=com.brarerio.ringtone", shadowOf(player).getNextStartedActivity().getDataString());
        shadowOf(player).clickMenuItem(R.id._ourapp);
        assertTrue(shadowOf(player).getNextStartedActivity().getDataString().contains("/store/apps/developer?id="));
        shadowOf(player).clickMenuItem(R.id._ourpolicy);
        assertTrue(shadowOf(player).getNextStartedActivity().getDataString().endsWith("privacy-policy.html"));
    }

    @Test
    public void rateAndPolicyToastWhereNoAppTakesTheLink() {
        // With checkActivities(true), startActivity throws when no activity takes the intent,
        // which is what makes the rate and policy links show their toasts.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(player).clickMenuItem(R.id._rate);
        assertEquals("Can't load play store", ShadowToast.getTextOfLatestToast());
        shadowOf(player).clickMenuItem(R.id._ourpolicy);
        // The leading space is part of the toast text the player shows.
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAndUpArrowReleaseThePlayerAndClose() {
        MediaPlayer released = player.mediaPlayer;
        // Back releases the media player and nulls the field; the released object is left in the
        // END state.
        player.onBackPressed();
        assertNull(player.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(released).getState());
        assertTrue(player.isFinishing());

        // Builds a second player so the Up arrow can be checked the same way.
        openPlayer();
        released = player.mediaPlayer;
        shadowOf(player).clickMenuItem(android.R.id.home);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(released).getState());
        assertTrue(player.isFinishing());
    }

    @Test
    public void audioFocusDucksPausesResumesAndReleases() {
        // The listener from the player's last focus request, called directly in place of the
        // system.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(player.audioManager).getLastAudioFocusRequest().listener;
        // Ducking lowers the volume to 0.1 while playback continues.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.1f, shadowOf(player.mediaPlayer).getLeftVolume(), 0);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play_circle, playIcon());
        // Regaining focus after a transient loss resumes playback at full volume and shows the
        // pause icon again.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals(1f, shadowOf(player.mediaPlayer).getLeftVolume(), 0);
        assertEquals(R.drawable.ic_pause_circle, playIcon());
        MediaPlayer released = player.mediaPlayer;
        // A permanent loss releases the player and sets the field to null.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertNull(player.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(released).getState());
        // With no player, later focus events neither throw nor rebuild one.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertNull(player.mediaPlayer);
        // Ducking and a drag with no player must not throw, and the play click then builds a fresh
        // player that plays.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        shadowOf(player.seekBar).getOnSeekBarChangeListener().onProgressChanged(player.seekBar, 30000, true);
        player.playButton.performClick();
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_pause_circle, playIcon());
    }
}
