/*
 * Chains the two activities: the intent the launcher starts on a tap is passed unchanged to a new
 * player, so a mismatch between the extras sent and those read shows up as a wrong data source.
 */
package com.brarerio.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

/** Starts the app as a user does: opens the launcher, taps a ringtone and opens the player it starts. */
@RunWith(RobolectricTestRunner.class)
public class Activity_MainTest {
    @Test
    public void tappingARingtoneOpensThePlayerPlayingIt() {
        // Must run before either activity is built, so that the player sees a 65-second length and
        // a denied settings grant.
        Activity_Playrings_birdsTest.hostPlaysRingtones();
        Activity_Main launcher = Robolectric.buildActivity(Activity_Main.class).setup().get();
        shadowOf(launcher.ringList).performItemClick(1);
        Intent tapped = shadowOf(launcher).getNextStartedActivity();
        assertEquals("birds_evening", tapped.getStringExtra("title"));
        assertEquals("birds_evening", tapped.getStringExtra("fnameis"));
        assertEquals("2", tapped.getStringExtra("fileno"));

        Activity_Playrings_birds player = Robolectric.buildActivity(Activity_Playrings_birds.class, tapped).setup().get();
        // The player has to play the raw resource through an android.resource URI built from the
        // resource's numeric id, not its name.
        assertEquals(DataSource.toDataSource("android.resource://com.brarerio.ringtone/" + R.raw.birds_evening), shadowOf(player.mediaPlayer).getDataSource());
        assertTrue(player.mediaPlayer.isPlaying());
        System.out.println("Playing " + player.getSupportActionBar().getTitle() + ", " + player.songLengthText.getText());
    }
}
