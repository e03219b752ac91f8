/*
 * Exercises ClientFactory proxies end to end. SchoolServer starts on port 0, an ephemeral port,
 * and TestServiceImpl is registered as the server side. AppParam points at the server URL plus
 * "/yxx", and the HTTP client is reset before the proxy is created. The tests check three things:
 * a session kept through the client's cookie, server exception messages surviving the trip back,
 * and multipart upload and download of a file. The server is stopped and its registrations cleared
 * after each test, so the next test registers on a clean server.
 */
package eb.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import eb.android.AppParam;
import eb.android.EBApplication;
import eb.dao.DataAccessException;
import eb.http.HttpClientManager;
import eb.service.multipart.DownloadClient;
import eb.service.multipart.MultipartInputStream;
import eb.service.multipart.MultipartOutputStream;
import eb.service.multipart.MultipartRequest;
import eb.service.multipart.MultipartResponse;
import eb.service.multipart.UploadClient;
import server.SchoolServer;

/**
 * The remote call protocol: ClientFactory proxies (called on the main thread, as screens do)
 * against the server stand-in in this JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EBApplication.class)
public class ClientFactoryTest {

	/**
	 * Extending MultipartRequest and MultipartResponse lets upload and download carry raw stream
	 * data alongside the UploadClient and DownloadClient arguments.
	 */
	public interface TestService extends MultipartRequest, MultipartResponse {
		String hello(String name) throws Exception;

		/** calls so far in the caller's session */
		int count();

		String sessionCookie();

		void failChecked(String msg) throws DataAccessException;

		void failUnchecked(String msg);

		void upload(String name, UploadClient client) throws Exception;

		void download(String name, DownloadClient client) throws Exception;
	}

	/** the server side of TestService */
	public static class TestServiceImpl implements TestService {
		/**
		 * Filled by upload and read by download, keyed by name, so a download returns bytes from
		 * an earlier upload.
		 */
		final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

		public String hello(String name) {
			return "你好," + name;
		}

		public int count() {
			// The counter lives in the caller's server session: the first call gives 1 and the
			// next gives 2, and a new session starts again at 1.
			Integer n = (Integer) SchoolServer.getSession().getAttribute("n");
			n = n == null ? 1 : n + 1;
			SchoolServer.getSession().setAttribute("n", n);
			return n;
		}

		public String sessionCookie() {
			return SchoolServer.getSession().getCookie();
		}

		public void failChecked(String msg) throws DataAccessException {
			throw new DataAccessException(msg);
		}

		public void failUnchecked(String msg) {
			// An anonymous subclass of IllegalStateException; the test expects the client to catch
			// a RuntimeException that keeps the message.
			throw new IllegalStateException(msg) {
				private static final long serialVersionUID = 1L;
				// an exception class the client does not have
			};
		}

		public void upload(String name, UploadClient client) throws Exception {
			// Reads the request stream in a fixed order: start marker, an int that is not used,
			// the data into memory, end marker. The client must write in the same order.
			MultipartInputStream mis = SchoolServer.getRequestStream();
			mis.assertStart();
			mis.readInt();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			mis.readStream(bos);
			mis.assertEnd();
			files.put(name, bos.toByteArray());
		}

		/**
		 * Mirrors upload on the response: start, the byte count, the bytes, end.
		 */
		public void download(String name, DownloadClient client) throws Exception {
			byte[] datas = files.get(name);
			MultipartOutputStream mos = SchoolServer.getResponseStream();
			mos.start();
			mos.writeInt(datas.length);
			mos.writeStream(new ByteArrayInputStream(datas));
			mos.end();
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private TestService service;

	@Before
	public void setUp() throws Exception {
		SchoolServer.start(0);
		SchoolServer.register(TestService.class, new TestServiceImpl());
		AppParam.getInstance().setSpecAppUrl(SchoolServer.getUrl() + "/yxx");
		// A new client carries no cookie left from an earlier test, so every test begins in a
		// fresh session.
		HttpClientManager.getInstance().resetHttpClient();
		service = ClientFactory.createService(TestService.class);
	}

	@After
	public void tearDown() {
		SchoolServer.stop();
		SchoolServer.unregisterAll();
	}

	@Test
	public void callReturnsResultAndKeepsTheSessionCookie() throws Exception {
		assertEquals("你好,张三", service.hello("张三"));
		assertEquals(1, service.count());
		assertEquals(2, service.count());
		String cookie = service.sessionCookie();

		// a new client has no cookie, so a new session
		HttpClientManager.getInstance().resetHttpClient();
		// After the reset, the client sends no cookie and the count restarts at 1.
		assertEquals(1, service.count());

		// a raw Cookie header (as Login.forceLogout sends LoginUser.getSessionId()) reaches the old session
		HttpClientManager.getInstance().resetHttpClient();
		// Sending the saved cookie as a raw header reaches the first session again, so its count
		// continues from 2 to 3.
		HttpClientManager.getInstance().getHttpClient().addRequestHeader("Cookie", cookie);
		assertEquals(3, service.count());
	}

	@Test
	public void serverExceptionKeepsItsMessage() {
		try {
			service.failChecked("会话丢失");
			fail();
		} catch (DataAccessException e) {
			assertEquals("会话丢失", e.getMessage());
		}
		try {
			service.failUnchecked("考试不存在");
			fail();
		} catch (RuntimeException e) {
			assertEquals("考试不存在", e.getMessage());
		}
	}

	@Test
	public void uploadAndDownloadStreamOverTheCall() throws Exception {
		// Filling the data with (byte) (i * 7) wraps values into varied bytes, for example i = 37
		// gives 259, stored as 3, so a shifted or dropped byte would fail the comparison.
		byte[] datas = new byte[10000];
		for (int i = 0; i < datas.length; i++) {
			datas[i] = (byte) (i * 7);
		}
		File up = tmp.newFile("up.bin");
		Files.write(up.toPath(), datas);
		service.upload("f1", new UploadClient(up.getPath()));

		File down = new File(tmp.getRoot(), "down.bin");
		service.download("f1", new DownloadClient(down.getPath()));
		assertArrayEquals(datas, Files.readAllBytes(down.toPath()));
	}
}
