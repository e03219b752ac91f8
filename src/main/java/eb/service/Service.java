package eb.service;

/**
 * 远程服务接口的标记, 由 eb.client.ClientFactory 生成代理调用
 */
public interface Service {
}
