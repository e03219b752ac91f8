package eb.gwt;

/**
 * GWT 与 Android 客户端共用的远程服务接口标记
 */
public interface GWTService {
}
