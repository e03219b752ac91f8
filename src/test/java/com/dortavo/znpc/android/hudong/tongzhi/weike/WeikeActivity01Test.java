/*
 * A 300,000-byte random "video" is written under a temporary folder, which is set as the
 * SchoolServer file root. play() opens WeikeActivity01 with the video's url, key, hzm and cache
 * path, then polls until the VideoView is given a path. The cases are a normal download, a chunked
 * download from a local JDK HttpServer with no Content-Length, a cache file holding only the first
 * 100,000 bytes, and a complete cache file. Each case checks that the cache ends up byte-for-byte
 * equal to the video.
 */
package com.dortavo.znpc.android.hudong.tongzhi.weike;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.VideoView;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;
import com.sun.net.httpserver.HttpServer;

import eb.android.AppParam;

import server.SchoolServer;

/**
 * A pushed micro-lecture, opened with the extras the push router gives (url on the app
 * server, key, hzm, cache file); the video is downloaded into the cache and played from there.
 */
@RunWith(RobolectricTestRunner.class)
public class WeikeActivity01Test {

	@Rule
	public ServerRule server = new ServerRule();
	/**
	 * TemporaryFolder gives each test its own file root, which is deleted after the test.
	 */
	@Rule
	public TemporaryFolder files = new TemporaryFolder();

	/**
	 * 300,000 bytes, large enough that the partial cache of 100,000 bytes is clearly incomplete.
	 */
	private final byte[] video = new byte[300000];
	private File cache;

	@Before
	public void serveVideo() throws Exception {
		// The fixed seed 7 gives the same bytes on every run.
		new Random(7).nextBytes(video);
		// The path under the root matches the url extra /weike/wk10102.mp4.
		File f = new File(files.getRoot(), "weike/wk10102.mp4");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), video);
		SchoolServer.setFileRoot(files.getRoot());
		// The cache sits in the VideoCache folder of Robolectric's external storage and is passed
		// to the activity as the cache extra.
		cache = new File(Environment.getExternalStorageDirectory(), "VideoCache/wk10102.mp4");
	}

	@After
	public void restoreFiles() {
		// Points the server back at stubs/server/files so later tests see the usual files.
		SchoolServer.setFileRoot(new File("stubs/server/files"));
	}

	/** opens the lecture and waits until the player was given a file */
	private VideoView play() throws Exception {
		// hzm is mp4 and key is wk10102, the video's name without its extension.
		Intent it = new Intent().putExtra("url", "/weike/wk10102.mp4").putExtra("key", "wk10102")
				.putExtra("hzm", "mp4").putExtra("cache", cache.getAbsolutePath());
		VideoView v = Robolectric.buildActivity(WeikeActivity01.class, it).setup().get().findViewById(R.id.bbvideoview);
		// Polls up to 500 times, idling the main looper so posted callbacks run and sleeping 10 ms
		// between tries, about 5 s in all. If no path is ever set, v is returned with a null path
		// and the caller's assertions fail.
		for (int i = 0; i < 500 && shadowOf(v).getVideoPath() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return v;
	}

	@Test
	public void lectureIsCachedAndPlayed() throws Exception {
		VideoView v = play();
		assertEquals(cache.getAbsolutePath(), shadowOf(v).getVideoPath());
		assertArrayEquals(video, Files.readAllBytes(cache.toPath()));
	}

	@Test
	public void aLectureSentWithoutItsLengthIsCachedAndPlayed() throws Exception {
		// a server that streams the video in chunks, without a Content-Length
		HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		chunked.createContext("/", ex -> {
			// In the JDK HttpServer a response length of 0 means chunked transfer encoding, so the
			// client gets no Content-Length.
			ex.sendResponseHeaders(200, 0);
			// Closing the body stream ends the chunked response.
			try (OutputStream os = ex.getResponseBody()) {
				os.write(video);
			}
		});
		chunked.start();
		try {
			// The app's base URL now points at the local server, so the url extra is fetched from
			// it.
			AppParam.getInstance().setSpecAppUrl("http://127.0.0.1:" + chunked.getAddress().getPort());
			VideoView v = play();
			assertEquals(cache.getAbsolutePath(), shadowOf(v).getVideoPath());
			assertArrayEquals(video, Files.readAllBytes(cache.toPath()));
		} finally {
			// Stopping the server in finally frees the port even when an assertion fails.
			chunked.stop(0);
		}
	}

	@Test
	public void anInterruptedDownloadResumes() throws Exception {
		cache.getParentFile().mkdirs();
		// The cache holds only the first 100,000 of the 300,000 bytes.
		Files.write(cache.toPath(), Arrays.copyOf(video, 100000));
		play();
		// Only the file contents are checked here: the remaining 200,000 bytes must be appended
		// after the first 100,000.
		assertArrayEquals(video, Files.readAllBytes(cache.toPath()));
	}

	@Test
	public void aCachedLecturePlaysAgain() throws Exception {
		cache.getParentFile().mkdirs();
		// A complete cache file. It must stay byte-identical and still be handed to the player.
		Files.write(cache.toPath(), video);
		VideoView v = play();
		assertEquals(cache.getAbsolutePath(), shadowOf(v).getVideoPath());
		assertArrayEquals(video, Files.readAllBytes(cache.toPath()));
	}
}
