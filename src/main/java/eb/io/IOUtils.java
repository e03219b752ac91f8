/*
 * Static helpers for Java serialization to and from byte arrays, closing streams while ignoring
 * errors, reading whole files, creating objects by class name and finding a local IPv4 address.
 * Class lookups prefer the thread's context class loader when one is set.
 */
package eb.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class IOUtils {

	/**
	 * 对象按 Java 序列化转为字节数组, null 返回 null
	 */
	public static byte[] objToByte(Object obj) throws IOException {
		if (obj == null) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		try {
			// A non-serializable object makes writeObject throw NotSerializableException, and the
			// finally block still closes the stream.
			oos.writeObject(obj);
			oos.flush();
		} finally {
			oos.close();
		}
		// Closing a ByteArrayOutputStream does not clear it, so the bytes remain readable.
		return bos.toByteArray();
	}

	/**
	 * 字节数组按 Java 序列化还原为对象, null 返回 null
	 */
	public static Object byteToObject(byte[] datas) throws IOException {
		if (datas == null) {
			return null;
		}
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(datas)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// 先用当前线程的类加载器, 找不到再用默认方式
				ClassLoader cl = Thread.currentThread().getContextClassLoader();
				if (cl != null) {
					try {
						// Passing false loads the class without running its static initializers.
						return Class.forName(desc.getName(), false, cl);
					} catch (ClassNotFoundException e) {
					}
				}
				return super.resolveClass(desc);
			}
		};
		try {
			return ois.readObject();
		} catch (ClassNotFoundException e) {
			// Callers then handle only IOException, with the missing-class exception kept as its
			// cause.
			throw new IOException("找不到类:" + e.getMessage(), e);
		} finally {
			ois.close();
		}
	}

	public static void closeInputStream(InputStream is) {
		close(is);
	}

	public static void closeOutputStream(OutputStream os) {
		close(os);
	}

	public static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 读取整个文件
	 */
	public static byte[] loadFromFile(String path) throws IOException {
		FileInputStream fis = new FileInputStream(path);
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = fis.read(buf)) > 0) {
				bos.write(buf, 0, len);
			}
			return bos.toByteArray();
		} finally {
			closeInputStream(fis);
		}
	}

	/**
	 * 按类名用无参构造函数实例化
	 */
	public static Object newInstance(String className) throws Exception {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		// Passing true runs static initializers. The class needs a no-argument constructor, or
		// NoSuchMethodException is thrown.
		Class<?> cls = cl != null ? Class.forName(className, true, cl) : Class.forName(className);
		return cls.getDeclaredConstructor().newInstance();
	}

	/**
	 * 本机的第一个非回环 IPv4 地址, 没有则返回 127.0.0.1
	 */
	public static String getLocalIp() {
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			// Interfaces and addresses are scanned in the order the platform returns them, and the
			// first non-loopback IPv4 address wins. Any exception falls back to the loopback
			// address.
			while (en != null && en.hasMoreElements()) {
				Enumeration<InetAddress> addrs = en.nextElement().getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return "127.0.0.1";
	}
}
