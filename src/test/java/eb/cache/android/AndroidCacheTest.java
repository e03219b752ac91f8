package eb.cache.android;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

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
import eb.cache.CacheEntry;
import eb.cache.CacheService;
import eb.client.ClientLoginUser;
import eb.http.HttpClientManager;
import server.SchoolServer;

/**
 * A client cache takes its values from the server cache once, keeps them on the device and reads
 * them back from there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EBApplication.class)
public class AndroidCacheTest {

	/** the server side: each impl class name has its values; counts the loads */
	public static class CacheServiceImpl implements CacheService {
		int loads;

		public List<CacheEntry<Object, Object>> getCacheValues(String implClassName, String subCacheName,
				Map<String, Object> env) {
			loads++;
			List<CacheEntry<Object, Object>> v = new ArrayList<CacheEntry<Object, Object>>();
			v.add(new CacheEntry<Object, Object>("2", implClassName + ":二年级" + loads));
			v.add(new CacheEntry<Object, Object>("1", implClassName + ":一年级" + loads));
			return v;
		}
	}

	public static class NjCache extends AndroidCache<String, String> {
		public NjCache() {
			super("NjCache");
		}

		@Override
		protected String getImplClassName() {
			return "server.NjCacheImpl";
		}
	}

	/** the same cache name in another class (like the two XdcodeCache classes) */
	public static class OtherNjCache extends NjCache {
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final CacheServiceImpl impl = new CacheServiceImpl();

	@Before
	public void setUp() throws Exception {
		ClientLoginUser.curDir = tmp.getRoot().getPath();
		SchoolServer.start(0);
		SchoolServer.register(CacheService.class, impl);
		AppParam.getInstance().setSpecAppUrl(SchoolServer.getUrl());
		HttpClientManager.getInstance().resetHttpClient();
	}

	@After
	public void tearDown() {
		SchoolServer.stop();
		SchoolServer.unregisterAll();
	}

	@Test
	public void valuesComeFromTheServerOnceAndAreReadBackFromTheDevice() {
		NjCache cache = new NjCache();
		assertEquals("server.NjCacheImpl:一年级1", cache.get("1"));
		assertEquals(Arrays.asList("server.NjCacheImpl:二年级1", "server.NjCacheImpl:一年级1"), cache.sequenceValues());
		assertEquals(1, impl.loads);

		// a new instance (the app started again) reads the device copy
		assertEquals("server.NjCacheImpl:一年级1", new NjCache().get("1"));
		assertEquals(1, impl.loads);

		// another class of the same name keeps its own copy
		new OtherNjCache().get("1");
		assertEquals(2, impl.loads);
		assertEquals("server.NjCacheImpl:一年级1", new NjCache().get("1"));

		// refresh goes to the server again
		cache.refresh();
		assertEquals("server.NjCacheImpl:一年级3", cache.get("1"));
		assertEquals(3, impl.loads);
	}

	@Test
	public void aRefreshThatCannotReachTheServerKeepsTheValuesHeld() {
		NjCache cache = new NjCache();
		assertEquals("server.NjCacheImpl:一年级1", cache.get("1"));
		SchoolServer.stop();
		cache.refresh();
		assertEquals("server.NjCacheImpl:一年级1", cache.get("1"));
		// and the device copy is still there for the next start
		assertEquals("server.NjCacheImpl:一年级1", new NjCache().get("1"));
	}
}
