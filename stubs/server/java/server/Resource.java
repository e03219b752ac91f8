package server;

import java.io.File;
import java.util.Map;

/**
 * Something the stand-in serves at .../res.do?rt=NAME&amp;... (the real server's resource URLs, e.g.
 * answer-card pictures). Registered like a service, under the name "res.NAME" (services.properties:
 * res.NAME=implementation class).
 */
public interface Resource {

	/**
	 * @param params the query's parameters (rt included)
	 * @param fileRoot the folder the stand-in serves files from
	 * @return the bytes to answer, null for 404
	 */
	byte[] get(Map<String, String> params, File fileRoot) throws Exception;
}
