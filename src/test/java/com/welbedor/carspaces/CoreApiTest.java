/*
 * Tests the core request, download, upload, image, history and clock classes from the calling
 * side, mostly on their failure paths. Each test builds one task, points it at a loopback address,
 * and waits on a callback, a handler message or a thread join. The cut-off tests run a small
 * socket server on a spare port that sends a truncated HTTP reply and then closes. Every test
 * starts its own server or uses port 1, so the tests share no server state.
 */
package com.welbedor.carspaces;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lansanix.bean.PoiItem;
import com.lansanix.bitmap.ImageLoaderEnigne;
import com.lansanix.bitmap.ImageTask;
import com.lansanix.core.ApiConstant;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.DownloadTask;
import com.lansanix.core.task.LoginTask;
import com.lansanix.http.HttpUpdataManager;
import com.lansanix.logic.GlobalVariable;
import com.lansanix.logic.SearchPoiHistroyLogic;
import com.lansanix.service.SysTimeManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** The core as the app calls it: GlobalApiTask and the engine, on its error path. */
public class CoreApiTest extends AppTest {

	/**
	 * Port 1 on loopback refuses the connection, so the task's callback must report an error and
	 * no bean.
	 */
	@Test
	public void withNothingListeningTheTaskStillEndsInItsCallback() {
		// The anonymous subclass overrides getUrl so the login request goes to the refused port
		// instead of the configured host.
		Reply r = call(LoginTask.CallBack.class, cb -> {
			LoginTask task = new LoginTask("13900000000", "secret1", "token") {
				@Override
				public String getUrl() {
					return "http://127.0.0.1:1/api";
				}
			};
			task.setTaskListener(cb);
			GlobalApiTask.i().addCustomTask(task);
		});
		// Both fields are checked, so a callback that fires with a half-built bean also fails.
		assertNotNull(r.error);
		assertNull(r.bean);
	}

	@Test
	public void withNothingListeningAnUploadFailsAndLeavesNoTimeoutBehind() {
		// A one-element array lets the handler, an inner class, record the failure for the waiting
		// test thread.
		final boolean[] failed = new boolean[1];
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == HttpUpdataManager.HANDLER_UPLOAD_FIALURE_WHAT) failed[0] = true;
			}
		};
		// Both maps are empty, so the upload fails on the refused connection and not on its
		// parameters.
		HttpUpdataManager.getInstance().startUpdata("http://127.0.0.1:1/api", new HashMap<String, String>(),
				new HashMap<String, String>(), h);
		waitFor(() -> failed[0]);
		// By the time the failure message has arrived, no pending timeout message may remain
		// queued on the handler.
		assertFalse(h.hasMessages(HttpUpdataManager.HANDLER_NOT_WIFI_TIME_OUT_WHAT));
	}

	@Test
	public void downloadWithSeveralThreadsFetchesTheWholeFile() throws Exception {
		// The same URL is read directly below, so the test compares against whatever the server
		// serves, whatever its size.
		String url = ApiConstant.HOST + "/apk/app-1.1.apk";
		File file = File.createTempFile("download", ".apk");
		DownloadTask task = new DownloadTask(url, 5, file.getPath());
		task.start();
		// join gives up after 20 seconds without failing; an unfinished download then shows up as
		// a byte mismatch.
		task.join(20000);
		byte[] whole;
		try (InputStream in = new URL(url).openStream()) {
			whole = in.readAllBytes();
		}
		assertArrayEquals(whole, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void downloadCutOffMidwayEndsInAnError() throws Exception {
		// Port 0 picks a free port, and the backlog of 2 matches the two connections the thread
		// below answers.
		try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				for (int i = 0; i < 2; i++) {
					try (Socket s = server.accept()) {
						BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
						while (!request.readLine().isEmpty()) ;
						// the connection drops after the first 10 of 100 bytes
						s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n0123456789".getBytes());
					} catch (Exception e) {
					}
				}
			}).start();
			// Flipped only by onError; if the task ends or times out without calling it, the
			// assertion fails.
			final boolean[] error = new boolean[1];
			DownloadTask task = new DownloadTask("http://127.0.0.1:" + server.getLocalPort() + "/app.apk", 1,
					File.createTempFile("download", ".apk").getPath());
			task.setDownLoadCallBack(new DownloadTask.DownLoadCallBack() {
				public void onProcess(int hasDone, int fileSize) {
				}

				public void onError() {
					error[0] = true;
				}
			});
			task.start();
			task.join(20000);
			assertTrue(error[0]);
		}
	}

	@Test
	public void searchHistoryRemovesAnEntryByItsTitle() {
		SearchPoiHistroyLogic history = SearchPoiHistroyLogic.getInstance();
		history.deleteAll();
		history.addItem(new PoiItem("1", "沁园雅居", "西湖区", 30.27, 120.15));
		history.addItem(new PoiItem("2", "万达广场", "拱墅区", 30.31, 120.14));
		history.remove("沁园雅居");
		// userStateChange is called before reading the list, so the assertion sees the list as it
		// stands after the removal.
		history.userStateChange();
		assertEquals(1, history.getHistoryItems().size());
		assertEquals("万达广场", history.getHistoryItems().get(0).getTitle());
	}

	@Test
	public void serverTimeBeforeAnySyncIsTheDeviceClock() {
		// Clearing the static instance makes getInstance build a fresh manager, so no earlier sync
		// affects the result.
		SysTimeManager.sysTimeManager = null;
		// An unparseable time must leave the manager at the device clock, within the one-minute
		// tolerance asserted below.
		SysTimeManager.getInstance().synchronizedTime("not a time");
		assertTrue(Math.abs(SysTimeManager.getCurrentServerTime() - System.currentTimeMillis()) < 60000);
	}

	@Test
	public void anImageCutOffMidwayLeavesNoPartFileInTheCache() throws Exception {
		// Backlog 1 and a single accept: the image loader gets one connection, which sends one
		// 16-byte chunk of a chunked body and then closes without the closing zero-length chunk.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket s = server.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
					while (!request.readLine().isEmpty()) ;
					// the connection drops after the first part of the picture
					s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: image/jpeg\r\nTransfer-Encoding: chunked\r\n\r\n"
							+ "10\r\n0123456789abcdef\r\n").getBytes());
				} catch (Exception e) {
				}
			}).start();
			File dir = new File(GlobalVariable.getInstance().getPicCachePath());
			dir.mkdirs();
			// The directory listing is taken before the request, so files already in the cache do
			// not count against the loader.
			Set<String> before = new HashSet<String>(Arrays.asList(dir.list()));
			final boolean[] done = new boolean[1];
			ImageTask task = new ImageTask();
			task.setUrl("http://127.0.0.1:" + server.getLocalPort() + "/cut.jpg");
			task.setListener((bitmap, t) -> done[0] = true);
			ImageLoaderEnigne.getInstance().addTask(task);
			waitFor(() -> done[0]);
			// Equal sets mean the broken download added no file, partial or renamed, to the
			// picture cache.
			assertEquals(before, new HashSet<String>(Arrays.asList(dir.list())));
		}
	}
}
