/*
 * Describes one remote method call: the declaring and implementing class names, the method name,
 * the parameter type names and the arguments, plus two flags that are set when an argument is a
 * multipart streaming client. getKey builds the identity used by equals and hashCode from the
 * declaring class, method name and parameter types, so implClassName and args do not affect
 * equality. serialize writes implClassName, paramTypes, args and the flags in a fixed order that
 * deserialize reads back.
 */
package eb.service;

import eb.io.BasicDeserializer;
import eb.io.BasicSerializer;
import eb.io.IOUtils;
import eb.service.multipart.MultipartRequestClient;
import eb.service.multipart.MultipartResponseClient;

import java.io.IOException;

public class MethodEntity {

	private String implClassName;
	private String declaringClassName;
	private String methodName;
	private String[] paramTypes;
	private Object[] args;
	private boolean useMultipartResponse = false;
	private boolean useMultipartRequest = false;

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public Object[] getArgs() {
		return args;
	}

	/**
	 * Recomputes both multipart flags from the new arguments, so they reflect only this array; a
	 * null array clears both.
	 */
	public void setArgs(Object[] args) {
		this.args = args;
		useMultipartRequest = false;
		useMultipartResponse = false;
		if (args != null) {
			for (Object arg : args) {
				if (arg instanceof MultipartRequestClient) {
					useMultipartRequest = true;
				}
				if (arg instanceof MultipartResponseClient) {
					useMultipartResponse = true;
				}
			}
		}
	}

	public String[] getParamTypes() {
		return paramTypes;
	}

	public void setParamTypes(String[] paramTypes) {
		this.paramTypes = paramTypes;
	}

	/**
	 * Joins the parts with '~'; e.g. class a.B, method m and types int and java.lang.String give
	 * "a.B~m~2~int~java.lang.String", and no types give "a.B~m~0".
	 */
	public String getKey() {
		String DELM = "~";
		StringBuilder sb = new StringBuilder();
		sb.append(getDeclaringClassName());
		sb.append(DELM).append(methodName);
		if (paramTypes != null && paramTypes.length != 0) {
			sb.append(DELM).append(paramTypes.length);
			for (int i = 0; i < paramTypes.length; i++) {
				sb.append(DELM).append(paramTypes[i]);
			}
		} else {
			sb.append(DELM).append("0");
		}
		return sb.toString();
	}

	public String getName() {
		return getDeclaringClassName() + "~" + getMethodName();
	}

	public byte[] serialize() throws IOException {
		BasicSerializer bs = new BasicSerializer();
		bs.writeString(implClassName);
		bs.writeStrings(paramTypes);
		// Nulls multipart client arguments in place, so the caller's args array loses them too,
		// and getRequestClient or getResponseClient return null afterwards.
		if ((isUseMultipartRequest() || isUseMultipartResponse()) && args != null) {
			// 分块传输的客户端对象无需进行序列化
			for (int i = 0; i < args.length; i++) {
				if (args[i] instanceof MultipartRequestClient || args[i] instanceof MultipartResponseClient) {
					args[i] = null;
				}
			}
		}
		// The order of these writes must match the reads in deserialize exactly.
		bs.writeBytes(IOUtils.objToByte(args));
		bs.writeBoolean(useMultipartResponse);
		bs.writeBoolean(useMultipartRequest);
		return bs.toByteArray();
	}

	/**
	 * Leaves declaringClassName and methodName untouched, so unless they are set separately,
	 * getKey yields "null~null~..." on a freshly built entity.
	 */
	public void deserialize(byte[] datas) throws IOException {
		BasicDeserializer bd = new BasicDeserializer(datas);
		implClassName = bd.readString();
		paramTypes = bd.readStrings();
		args = (Object[]) IOUtils.byteToObject(bd.readBytes());
		useMultipartResponse = bd.readBoolean();
		useMultipartRequest = bd.readBoolean();
	}

	@Override
	public int hashCode() {
		return getKey().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof MethodEntity) {
			MethodEntity me = (MethodEntity) obj;
			return me.getKey().equals(getKey());
		} else {
			return false;
		}
	}

	public String getDeclaringClassName() {
		return declaringClassName;
	}

	public void setDeclaringClassName(String declaringClassName) {
		this.declaringClassName = declaringClassName;
	}

	public boolean isUseMultipartResponse() {
		return useMultipartResponse;
	}

	public void setUseMultipartResponse(boolean useMultipartResponse) {
		this.useMultipartResponse = useMultipartResponse;
	}

	public boolean isUseMultipartRequest() {
		return useMultipartRequest;
	}

	/**
	 * Relies on the flag set by setArgs or deserialize and returns the first matching argument.
	 */
	public MultipartRequestClient getRequestClient() {
		if (useMultipartRequest) {
			for (Object arg : args) {
				if (arg instanceof MultipartRequestClient) {
					return (MultipartRequestClient) arg;
				}
			}
		}
		return null;
	}

	public MultipartResponseClient getResponseClient() {
		if (useMultipartResponse) {
			for (Object arg : args) {
				if (arg instanceof MultipartResponseClient) {
					return (MultipartResponseClient) arg;
				}
			}
		}
		return null;
	}

	public String getImplClassName() {
		return implClassName;
	}

	public void setImplClassName(String implClassName) {
		this.implClassName = implClassName;
	}
}
