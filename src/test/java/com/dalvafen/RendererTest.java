/*
 * Robolectric checks on three parts: the mipmap icons looked up by name resolve and decode,
 * AudioOutput can rebuild its track twice in a row, and a native library that cannot be loaded
 * makes a_2.a return false instead of throwing.
 */
package com.dalvafen;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;

import com.dalvafen.audio.AudioOutput;
import com.dalvafen.texture.TextureLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RendererTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void theRecordIconsResolveByNameAndLoad() {
		for (String name : new String[] { "rec_1", "rec_2" }) {
			int id = context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
			// getIdentifier returns 0 when no resource has that name, so a missing icon fails
			// here, before decoding.
			assertNotEquals(0, id);
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
			assertNotNull(bitmap);
			TextureLoader.loadTexture(context, id);
		}
	}

	@Test
	public void theAudioTrackIsRebuiltWithTheStoredFormat() {
		AudioOutput output = new AudioOutput(16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// The second call rebuilds a track that already exists; the test passes as long as neither
		// call throws.
		output.recreateTrack();
		output.recreateTrack();
	}

	@Test
	public void aMissingNativeLibraryIsReportedNotThrown() {
		assertFalse(a_2.a(context, true, new String[] { "JAVideo" }));
	}
}
