package eb.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The device values sent at login (DeviceInfo): the phone's device id, or for a device without one
 * an id generated once and kept on the SD card; the mobile operator from the SIM.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

	@Test
	public void deviceWithoutIdKeepsOneGeneratedIdAndOperatorComesFromTheSim() {
		Context ctx = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000001");
		assertEquals("860000000000001", new DeviceInfo(ctx).getDeviceId());

		shadowOf(tm).setDeviceId(null);
		new File(AndroidUtils.getTempDir() + "device.eb").delete();
		String id = new DeviceInfo(ctx).getDeviceId();
		assertTrue(id.length() > 0);
		assertTrue(new File(AndroidUtils.getTempDir() + "device.eb").isFile());
		assertEquals(id, new DeviceInfo(ctx).getDeviceId());

		shadowOf(tm).setSubscriberId("460011234567890");
		DeviceInfo d = new DeviceInfo(ctx);
		assertEquals("中国联通", d.getProviderName());
		assertTrue(d.isLt());
		assertFalse(d.isYd());
		shadowOf(tm).setSubscriberId(null);
		assertEquals("未知运营商", d.getProviderName());
	}
}
