package eb.user;

/**
 * 登录成功后处理服务器传来的用户对象(学生、家长、教师等), 实现类由参数 userMsgParserImplClass 指定
 */
public interface IUserMsgParser {

	public void parseUserMsg(String sid, Object userObject);
}
