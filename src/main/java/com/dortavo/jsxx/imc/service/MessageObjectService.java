package com.dortavo.jsxx.imc.service;

import eb.service.multipart.DownloadClient;
import eb.service.multipart.MultipartRequest;
import eb.service.multipart.MultipartResponse;
import eb.service.multipart.UploadClient;

/**
 * Multipart service for message objects; create takes the file's name and gives the new objid, and
 * upload, isUploadFinish and download address an object by objid.
 */
public interface MessageObjectService extends MultipartRequest, MultipartResponse {

	String create(String fileName, int size) throws Exception;

	void upload(String objid, UploadClient uploadClient) throws Exception;

	boolean isUploadFinish(String objid) throws Exception;

	void download(String objid, DownloadClient downloadClient) throws Exception;

}
