/*
 * Tests the activity's share calls and its engine sound under Robolectric. A share test starts a
 * share, and then shared() answers the system chooser and unwraps the send intent inside it, so
 * each test checks the intent as the chooser received it. The shared files are created empty in
 * the app's files directory, so their paths fall under the FileProvider root. The sound tests run
 * through ToneTrack, an AudioTrack shadow installed by the class's @Config. It records the first
 * buffer the generator thread writes and counts every write, and playedBuffer resets that record
 * before each play so the captured buffer can be compared with tone().
 */
package com.selrotor.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioTrack;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** Sharing through the chooser and FileProvider, and the engine sound. */
@Config(shadows = ShareAndSoundTest.ToneTrack.class)
public class ShareAndSoundTest extends LaunchedApp {
    /**
     * Answers the chooser with RESULT_CANCELED so the activity handles its result before the
     * wrapped send intent is read. The first share test expects shareFinishedCallback() to be told
     * even after this cancel.
     */
    private Intent shared() {
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        return chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Only the path matters, since the tests check URIs and never the contents. The file must lie
     * under getFilesDir() to map to the files root in the content URI.
     */
    private String savedFile(String name) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        new FileOutputStream(file).close();
        return file.getPath();
    }

    @Test
    public void shareSendsTextAndImageAndReportsTheEnd() throws Exception {
        launch(store, "", "");
        // With body "Hi", URL "u" and a PNG path, the expected text is body, newline, URL
        // ("Hi\nu"). The type follows the image.
        NativeWrapperActivity.share("Hi", "u", savedFile("shot.png"));
        Intent send = shared();
        assertEquals("Hi\nu", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/png", send.getType());
        // The expected URI is the provider authority, then the root name files, then the file
        // name.
        assertEquals(Uri.parse("content://com.selrotor.rpg1.RPG1.files/files/shot.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(told.contains("shareFinishedCallback()"));
    }

    @Test
    public void shareDropsAUrlWithoutBodyAndRefusesFilesOutsideTheRoots() throws Exception {
        launch(store, "", "");
        // With an empty body the URL is dropped entirely and EXTRA_TEXT is "", not "\nu". Without
        // an image path the type falls back to text/plain.
        NativeWrapperActivity.share("", "u", null);
        Intent send = shared();
        assertEquals("", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", send.getType());
        try {
            // A path under no FileProvider root must throw IllegalArgumentException straight out
            // of share, before any chooser starts.
            NativeWrapperActivity.share("Hi", "u", "/outside/shot.png");
            throw new AssertionError("a file outside the roots was shared");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void shareFilesSendsBothAndCopiesStreams() throws Exception {
        launch(store, "", "");
        // Two path and name pairs give one ACTION_SEND_MULTIPLE intent, with both content URIs in
        // the order they were passed.
        NativeWrapperActivity.copyToExternal(savedFile("a.png"), "a.png", savedFile("b.png"), "b.png");
        Intent send = shared();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Arrays.asList(Uri.parse("content://com.selrotor.rpg1.RPG1.files/files/a.png"),
                Uri.parse("content://com.selrotor.rpg1.RPG1.files/files/b.png")), uris);

        // A payload of several kilobytes, all 7s, must come through copyFile byte for byte.
        byte[] data = new byte[3000];
        Arrays.fill(data, (byte) 7);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        NativeWrapperActivity.copyFile(new ByteArrayInputStream(data), out);
        assertArrayEquals(data, out.toByteArray());
    }

    @Test
    public void shareFilesWithoutPathsIsPlainText() throws Exception {
        launch(store, "", "");
        // A null path and an empty path alike leave out EXTRA_STREAM, and the share becomes plain
        // text.
        NativeWrapperActivity.copyToExternal(null, null, "", "");
        Intent send = shared();
        assertEquals("text/plain", send.getType());
        assertNull(send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    /** Sees the short samples that the stock shadow drops, and takes as long as playing them. */
    @Implements(AudioTrack.class)
    public static class ToneTrack extends ShadowAudioTrack {
        /**
         * A copy of the first buffer written since the last reset. It is written on the generator
         * thread and read by the test thread, hence volatile.
         */
        static volatile short[] first;
        /**
         * A running count of writes. It is compared across a sleep to show that writing stopped
         * after stopEngineSound.
         */
        static volatile int writes;

        @Implementation
        protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
            // Only the first buffer after a reset is kept, so later buffers cannot overwrite the
            // one the test compares.
            if (first == null) {
                first = audioData.clone();
            }
            writes++;
            // Blocks about as long as a device takes to play the buffer at 44100 Hz.
            try {
                // For a 1024-short buffer, 1024 * 1000 / 44100 is 23 ms after integer division.
                // The long literal keeps the product from overflowing int.
                Thread.sleep(sizeInShorts * 1000L / 44100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Reports every short as written, so the caller never sees a short write.
            return sizeInShorts;
        }
    }

    private short[] playedBuffer(double frequency, double amplitude) throws Exception {
        // Both resets make the captured buffer the first one written after this call, starting at
        // the table position that tone() assumes.
        NativeWrapperActivity.s_index = 0;
        ToneTrack.first = null;
        NativeWrapperActivity.setEngineSound(frequency, amplitude);
        NativeWrapperActivity.playEngineSound();
        idle();
        // The write happens on the generator thread, so the test waits for it rather than relying
        // on idle() alone.
        await(() -> ToneTrack.first != null);
        return ToneTrack.first;
    }

    /**
     * Builds the expected first buffer. The tests pair 400 Hz and amplitude 0.5 with step 1 and
     * factor 1, and 800 Hz and amplitude 1.0 with step 2 and factor 2. For example, with step 2
     * sample 3 is table[6] * 14000, truncated to a short.
     */
    private static short[] tone(int step, double factor) {
        double[] table = NativeWrapperActivity.m_toneData;
        short[] samples = new short[1024];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) (7000 * table[(i * step) % table.length] * factor);
        }
        return samples;
    }

    @Test
    public void engineSoundWritesTheToneAndPausesWithTheActivity() throws Exception {
        launch(store, "", "");
        assertArrayEquals(tone(1, 1.0), playedBuffer(400, 0.5));
        // Calling playEngineSound again while the sound is playing must reuse the running
        // generator thread rather than start a second one.
        Thread generator = NativeWrapperActivity.m_noiseThread;
        NativeWrapperActivity.playEngineSound();
        idle();
        assertSame(generator, NativeWrapperActivity.m_noiseThread);
        // The audio track follows the activity's lifecycle: pausing the activity pauses the track,
        // and resuming it plays the track again.
        controller.pause();
        assertEquals(AudioTrack.PLAYSTATE_PAUSED, NativeWrapperActivity.m_audioTrack.getPlayState());
        controller.resume();
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, NativeWrapperActivity.m_audioTrack.getPlayState());
        NativeWrapperActivity.stopEngineSound();
    }

    @Test
    public void setEngineSoundChangesTheSamplesAndStopEndsTheWriting() throws Exception {
        launch(store, "", "");
        assertArrayEquals(tone(2, 2.0), playedBuffer(800, 1.0));
        NativeWrapperActivity.stopEngineSound();
        // The thread is already dead right after stopEngineSound returns, so stopping waits for
        // the generator to end.
        assertFalse(NativeWrapperActivity.m_noiseThread.isAlive());
        int writes = ToneTrack.writes;
        // 50 ms is longer than one 23 ms write, so any writing still going on would raise the
        // count.
        Thread.sleep(50);
        assertEquals(writes, ToneTrack.writes);
        // After a stop, a new play starts a fresh generator that uses the new frequency and
        // amplitude.
        assertArrayEquals(tone(1, 1.0), playedBuffer(400, 0.5));
        NativeWrapperActivity.stopEngineSound();
    }
}
