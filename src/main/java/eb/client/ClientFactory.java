package eb.client;

/**
 * 远程服务工厂: createService 生成服务接口的代理(java.lang.reflect.Proxy), 每次调用按下面的协议
 * 访问当前应用地址(ParamProviderFactory.getParamProvider().getAppURL())上的服务器.
 * <p>
 * 协议(HTTP POST 到 应用地址 + "/rpc.eb", 使用 HttpClientManager 的客户端, 因而带着会话 Cookie
 * JSESSIONID; 数据编码用 eb.io 的 OutStream/InStream):
 * <ul>
 * <li>请求头 EB-Method: MethodEntity.getKey(), 即 "接口类名~方法名~参数个数~参数类型..."
 * (方法名与类名不在请求体中). 接口类名是 createService 传入的服务接口.</li>
 * <li>请求体: bytes(MethodEntity.serialize()); 有上传(MultipartRequestClient 参数)时,
 * 其后紧跟该客户端写入的分块数据.</li>
 * <li>应答体: 一个字节 0 表示正常, 其后(有下载即 MultipartResponseClient 参数时)先是分块数据,
 * 再是 bytes(IOUtils.objToByte(返回值)); 一个字节 1 表示异常, 其后为 string(异常类名),
 * string(异常信息), bytes(IOUtils.objToByte(异常对象), 不能序列化时为 null).</li>
 * </ul>
 * 服务器的异常: 运行期异常及方法声明的异常原样抛出; 其它的抛出以服务器异常信息为信息的
 * RuntimeException. 网络操作通过 SyncThread 在工作线程中进行, 所以可以在主线程上调用.
 */
public class ClientFactory {

	/** 远程调用的路径(接在应用地址后) */
	public static final String RPC_PATH = "/rpc.eb";
	/** 方法键的请求头 */
	public static final String METHOD_HEADER = "EB-Method";
	/** 应答: 正常 */
	public static final byte RESULT_OK = 0;
	/** 应答: 异常 */
	public static final byte RESULT_EXCEPTION = 1;

	private static final AppUrlRpcFactory factory = new AppUrlRpcFactory(null) {
		@Override
		protected String getAppUrl() {
			return ParamProviderFactory.getParamProvider().getAppURL();
		}
	};

	public static <T> T createService(Class<T> serviceClass) {
		return factory.createService(serviceClass);
	}
}
