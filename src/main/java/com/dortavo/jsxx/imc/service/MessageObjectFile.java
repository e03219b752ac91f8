/*
 * Saves and loads MessageObject records in a DataFile at userDir/msgobj/mof, keyed by each
 * object's objid. Each static call opens its own instance, does one write or find, and closes it
 * in a finally block.
 */
package com.dortavo.jsxx.imc.service;

import eb.client.ClientLoginUser;
import eb.file.DataFile;
import eb.io.IOUtils;

import java.io.File;
import java.io.IOException;

public class MessageObjectFile extends DataFile{

	public MessageObjectFile() {
		// The path is read from ClientLoginUser.userDir at construction, so userDir must be set
		// before any save or read.
		super(getUserMessageObjectFilePath());
	}
	
	public static boolean save(MessageObject mo) throws IOException {
		MessageObjectFile mof = new MessageObjectFile();
		boolean suc = false;
		try {
			suc = mof.write(mo.getObjid(), mo.toBytes());
		} finally {
			IOUtils.close(mof);
		}
		return suc;
	}
	
	public static MessageObject read(String objid) throws IOException {
		MessageObjectFile mof = new MessageObjectFile();
		try {
			byte[] datas = mof.find(objid);
			if(datas == null) {
				return null;
			}
			MessageObject mo = new MessageObject();
			mo.init(datas);
			return mo;
		} finally {
			IOUtils.close(mof);
		}
	}

	private static String getUserMessageObjectFilePath() {
		return new StringBuilder()
				.append(ClientLoginUser.userDir)
				.append(File.separator)
				.append("msgobj")
				.append(File.separator)
				.append("mof")
				.toString();
	}
}
