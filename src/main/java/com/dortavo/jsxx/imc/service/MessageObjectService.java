package com.dortavo.jsxx.imc.service;

import eb.service.multipart.DownloadClient;
import eb.service.multipart.MultipartRequest;
import eb.service.multipart.MultipartResponse;
import eb.service.multipart.UploadClient;

/**
 * Multipart service for message objects; upload and download address an object by objid, while
 * create and isUploadFinish take a user id.
 */
public interface MessageObjectService extends MultipartRequest, MultipartResponse {

	String create(String userid, int size) throws Exception;

	void upload(String objid, UploadClient uploadClient) throws Exception;

	boolean isUploadFinish(String userid) throws Exception;

	void download(String objid, DownloadClient downloadClient) throws Exception;

}
