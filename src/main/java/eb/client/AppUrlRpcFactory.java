/*
 * Turns calls on a service interface into HTTP POSTs against an application URL. createService
 * returns a dynamic proxy that answers Object methods locally and sends every other call through
 * call, which moves remoteCall to a worker thread when needed. remoteCall describes the method in
 * a MethodEntity and posts its bytes, plus any upload parts, to getAppUrl() + RPC_PATH. It then
 * reads back either a result or a server exception. Failures are rethrown as the method's declared
 * checked exceptions where they match, otherwise as RuntimeException.
 */
package eb.client;

import eb.http.HttpClient;
import eb.http.HttpClientManager;
import eb.http.HttpException;
import eb.io.IOUtils;
import eb.io.InStream;
import eb.io.OutStream;
import eb.service.MethodEntity;
import eb.service.multipart.MultipartInputStream;
import eb.service.multipart.MultipartOutputStream;
import eb.service.multipart.MultipartRequestClient;
import eb.service.multipart.MultipartResponseClient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * 绑定到指定应用地址的远程服务工厂. 协议见 ClientFactory.
 */
public class AppUrlRpcFactory {

	/**
	 * Read only through getAppUrl, so it may be null when a subclass overrides that method.
	 */
	private final String baseUrl;

	public AppUrlRpcFactory(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * 应用地址, 每次调用时读取
	 */
	protected String getAppUrl() {
		return baseUrl;
	}

	/**
	 * 生成远程服务的代理
	 */
	@SuppressWarnings("unchecked")
	public <T> T createService(final Class<T> serviceClass) {
		return (T) Proxy.newProxyInstance(serviceClass.getClassLoader(), new Class<?>[] { serviceClass },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						// Proxy forwards only equals, hashCode and toString from Object; these are
						// answered locally and never reach the server.
						if (method.getDeclaringClass() == Object.class) {
							return invokeObjectMethod(serviceClass, proxy, method, args);
						}
						return call(serviceClass, method, args);
					}
				});
	}

	private static Object invokeObjectMethod(Class<?> serviceClass, Object proxy, Method method, Object[] args) {
		String name = method.getName();
		if ("equals".equals(name)) {
			// Identity equality, consistent with the identityHashCode used for hashCode.
			return proxy == args[0];
		} else if ("hashCode".equals(name)) {
			return System.identityHashCode(proxy);
		}
		// Only toString can reach this branch.
		return "远程服务代理:" + serviceClass.getName();
	}

	/**
	 * 远程调用. 网络操作不能在主线程进行, 由 SyncThread 放到工作线程
	 */
	private Object call(final Class<?> serviceClass, final Method method, final Object[] args) throws Exception {
		SyncThread<Object, Exception> st = new SyncThread<Object, Exception>() {
			@Override
			public Object doMethod() throws Exception {
				return remoteCall(serviceClass, method, args);
			}
		};
		return st.execute();
	}

	private Object remoteCall(Class<?> serviceClass, final Method method, Object[] args) throws Exception {
		final MethodEntity me = new MethodEntity();
		me.setDeclaringClassName(serviceClass.getName());
		me.setMethodName(method.getName());
		Class<?>[] pts = method.getParameterTypes();
		String[] paramTypes = new String[pts.length];
		for (int i = 0; i < pts.length; i++) {
			paramTypes[i] = pts[i].getName();
		}
		me.setParamTypes(paramTypes);
		me.setArgs(args == null ? null : args.clone());
		// serialize() 会把参数中的分块客户端置空, 先取出
		final MultipartRequestClient requestClient = me.getRequestClient();
		final MultipartResponseClient responseClient = me.getResponseClient();
		final byte[] entity = me.serialize();

		String url = getAppUrl();
		// With no URL the call fails before any network use; wrap throws the HttpException
		// unchanged only if the method declares it.
		if (url == null) {
			throw wrap(method, new HttpException("没有设置应用地址"));
		}
		// Strips trailing slashes so that "base/" becomes "base/rpc.eb" after RPC_PATH is
		// appended, not "base//rpc.eb".
		while (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		Map<String, String> headers = new HashMap<String, String>();
		headers.put(ClientFactory.METHOD_HEADER, me.getKey());
		headers.put("Content-Type", "application/octet-stream");

		// The shared client carries the session cookie, so each call runs in the current login
		// session.
		HttpClient hc = HttpClientManager.getInstance().getHttpClient();
		Object[] response;
		try {
			response = hc.post(url + ClientFactory.RPC_PATH, headers, new HttpClient.PostProcess<Object[]>() {

				public void writeRequest(OutputStream os) throws IOException {
					DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(os));
					OutStream out = new OutStream(dos);
					// The entity bytes come first and the upload parts follow, the layout the
					// response side mirrors.
					out.writeBytes(entity);
					if (requestClient != null) {
						requestClient.process(new MultipartOutputStream(dos));
					}
					dos.flush();
				}

				public Object[] readResponse(InputStream is) throws IOException {
					DataInputStream dis = new DataInputStream(new BufferedInputStream(is));
					InStream in = new InStream(dis);
					// The first byte is the status. RESULT_EXCEPTION is followed by the class
					// name, the message and the serialized exception; any other value is read as
					// success.
					byte flag = in.readByte();
					if (flag == ClientFactory.RESULT_EXCEPTION) {
						String cls = in.readString();
						String msg = in.readString();
						Object ex = null;
						try {
							ex = IOUtils.byteToObject(in.readBytes());
						} catch (IOException e) {
							// 客户端没有此异常类, 只用异常信息
						}
						return new Object[] { Boolean.FALSE, cls, msg, ex };
					}
					// Download parts come before the return value's bytes, so they must be
					// consumed before readBytes.
					if (responseClient != null) {
						responseClient.process(new MultipartInputStream(dis));
					}
					return new Object[] { Boolean.TRUE, IOUtils.byteToObject(in.readBytes()) };
				}
			});
		} catch (HttpException e) {
			throw wrap(method, e);
		}
		// On failure, indexes 1 to 3 hold the class name, the message and the deserialized
		// exception, or null.
		if (Boolean.TRUE.equals(response[0])) {
			return response[1];
		}
		throw remoteException(method, (String) response[1], (String) response[2], response[3]);
	}

	/**
	 * 服务器抛出的异常: 运行期异常及接口声明的异常原样抛出, 其它的以服务器的异常信息抛出运行期异常
	 */
	private static Exception remoteException(Method method, String cls, String msg, Object ex) {
		// An Error cannot be returned as an Exception, so it is thrown here directly.
		if (ex instanceof Error) {
			throw (Error) ex;
		}
		if (ex instanceof RuntimeException) {
			return (RuntimeException) ex;
		}
		if (ex instanceof Exception && isDeclared(method, ex.getClass())) {
			return (Exception) ex;
		}
		// Uses the class name as the message when the server sent none.
		return new RuntimeException(msg != null ? msg : cls);
	}

	private static Exception wrap(Method method, HttpException e) {
		// The original exception passes through if the method declares HttpException or a
		// supertype; otherwise it is wrapped with its cause kept.
		return isDeclared(method, e.getClass()) ? e : new RuntimeException(e.getMessage(), e);
	}

	private static boolean isDeclared(Method method, Class<?> exClass) {
		// A declared type matches itself and its subclasses; declaring Exception covers every
		// checked exception.
		for (Class<?> c : method.getExceptionTypes()) {
			if (c.isAssignableFrom(exClass)) {
				return true;
			}
		}
		return false;
	}
}
