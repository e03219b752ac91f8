package eb.user;

/**
 * 登录成功后解析服务器返回的用户信息(实现类由参数 UserMsgParserImplClass 指定)
 */
public interface IUserMsgParser {

	public void parseUserMsg(String sid, Object userObject) throws Exception;
}
