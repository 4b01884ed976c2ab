/*
 * Bundles what a file upload needs: the multipart file, the uploader, where and under which name
 * format to store it, a previous file name, a test-case flag, and FTP or SFTP connection details.
 */
package com.dortedex.announcement.service.api.dto;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import org.springframework.web.multipart.MultipartFile;

@Builder
@Setter
@Getter
public class FileRequest {
	private String oldFileName;
	private String userName;
	private MultipartFile file;
	private String filePathToStore;
	private String fileNameFormat;
	private boolean isTestCase;
	
	//FTP properties
	private String apiUrl;
	private String ftpUser;
	private String ftpPassword;
	private String host;
	private boolean isSftp;
}
