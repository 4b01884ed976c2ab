/*
 * Moves uploaded files to remote storage in one of two ways: as a multipart POST to an HTTP file
 * API through one shared RestTemplate, or as an SFTP write over JSch. The FileRequest entry point
 * builds the stored name and path. It then sends the request to upload or replace, which pick the
 * transport from the request's sftp flag. Each SFTP call opens its own session and channel through
 * establishConnection and closes both in a finally block. HTTP and other failures come back as
 * FileException with status 500, and SFTP upload failures as ServiceException.
 */
package com.dortedex.announcement.service.api.utils;

import com.dortedex.announcement.service.api.dto.FileDeleteDto;
import com.dortedex.announcement.service.api.dto.FileRequest;
import com.dortedex.announcement.service.exception.FileException;
import com.dortedex.announcement.service.exception.ServiceException;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.time.Instant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestClientResponseException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.multipart.MultipartFile;

public class Files {

	private static final Logger log = LoggerFactory.getLogger(Files.class);
	
	/**
	 * With StrictHostKeyChecking set to "yes", JSch refuses to connect to a host whose key is not
	 * already in the known-hosts file, instead of adding it.
	 */
	private static final String CONFIG_KEY = "StrictHostKeyChecking";
	private static final String CONFIG_VALUE = "yes";
	// The host keys that OpenSSH trusts for the user running the service
	private static final String KNOWN_HOSTS = "~/.ssh/known_hosts";
	private static final String CHANNEL_TYPE = "sftp";
	/**
	 * A single RestTemplate serves every HTTP upload and delete. It is static and not final.
	 */
	private static RestTemplate restTemplate = new RestTemplate();
	/**
	 * Sent as the "type" form field on upload and as the type property of the delete body, so the
	 * file API receives the same value both ways.
	 */
	private static final String TYPE = "file";
	
    public static void uploadFile(MultipartFile fileToUpload, String path, String url) {
		try {
			HttpHeaders headers = new HttpHeaders();
			headers.setContentType(MediaType.MULTIPART_FORM_DATA);
			
			MultiValueMap<String, Object> map = new LinkedMultiValueMap<>();	
			// The file part carries the upload's input stream together with its original name and
			// size. The "path" part tells the remote API where to store it.
			map.add("file", new MultipartInputStreamFileResource(fileToUpload.getInputStream(), fileToUpload.getOriginalFilename(), fileToUpload.getSize()));
			map.add("path", path);
			map.add("type", TYPE);
			
			HttpEntity<MultiValueMap<String,Object>> request = new HttpEntity<MultiValueMap<String,Object>>(map, headers);				
			// The response body is read as a String and dropped. A non-2xx reply from the default
			// RestTemplate error handler arrives in the first catch as a
			// RestClientResponseException.
			restTemplate.postForEntity(url, request, String.class);
			
		} catch (RestClientResponseException ex) {
			// The remote error body is logged before the exception is replaced. Other failures,
			// including an IOException from getInputStream, fall to the generic catch below.
			log.error("File upload failed: {}", ex.getResponseBodyAsString());
			throw new FileException("File upload failed.", HttpStatus.INTERNAL_SERVER_ERROR);
		} catch (Exception ex) {
			log.error("File upload failed", ex);
			throw new FileException("File upload failed.", HttpStatus.INTERNAL_SERVER_ERROR);
		}    	
    }
    
    public static void deleteFile(String path, String url) {
		try {
			HttpHeaders headers = new HttpHeaders();
			headers.setContentType(MediaType.APPLICATION_JSON);
			FileDeleteDto requestDto = FileDeleteDto.builder()
					.path(path)
					.type(TYPE)
					.build();					
			HttpEntity<FileDeleteDto> request = new HttpEntity<FileDeleteDto>(requestDto, headers);
			// Sends DELETE with a JSON body that holds the path and type. The Void response type
			// means nothing is read back.
			restTemplate.exchange(url, HttpMethod.DELETE, request, Void.class);
			
		} catch (RestClientResponseException ex) {
			log.error("File upload failed: {}", ex.getResponseBodyAsString());
			throw new FileException("File upload failed.", HttpStatus.INTERNAL_SERVER_ERROR);
		} catch (Exception ex) {
			log.error("File delete failed", ex);
			throw new FileException("File delete failed.", HttpStatus.INTERNAL_SERVER_ERROR);
		}    	
    }    
	
	public static void uploadFileSftp(MultipartFile fileToUpload, String path, String user, String pass, String host) throws SftpException, IOException, JSchException {
		// The connection is opened before the try, so a failed connect leaves nothing to
		// disconnect. The try-with-resources closes the stream before the finally closes the
		// channel and then its session.
		ChannelSftp sftpChannel = establishConnection(user, pass, host);
		try (InputStream inputStream = fileToUpload.getInputStream()) {
			sftpChannel.put(inputStream, path);
		} finally {
			sftpChannel.disconnect();
			sftpChannel.getSession().disconnect();
		}
	}	

	public static void deleteFileSftp(String path, String user, String pass, String host) throws SftpException, JSchException{
		ChannelSftp sftpChannel = establishConnection(user, pass, host);
		try {
			sftpChannel.rm(path);
		} finally {
			sftpChannel.disconnect();
			sftpChannel.getSession().disconnect();
		}
	}

	/**
	 * Each call builds a new JSch, session and channel. The caller owns the returned channel and
	 * must disconnect both it and its session. Any JSchException from these steps is wrapped with
	 * the message "Connection Failed." and the original as its cause.
	 */
	private static ChannelSftp establishConnection(String user, String password, String host) throws JSchException {
		ChannelSftp sftpChannel = new ChannelSftp();
		try {
			JSch jsch = new JSch();
			jsch.setKnownHosts(KNOWN_HOSTS);
			//Creating SSH session instance and set credentials
			Session session = jsch.getSession(user, host);
			// getSession(user, host) uses JSch's default port 22.
			session.setConfig(CONFIG_KEY, CONFIG_VALUE);
			session.setPassword(password);
			//Create secure channel for session and establish 
			session.connect();
			//Opens SFTP channel via session
			sftpChannel = (ChannelSftp) session.openChannel(CHANNEL_TYPE);
			sftpChannel.connect();
			return sftpChannel;
		} catch (JSchException e) {
			throw new JSchException("Connection Failed.", e);
		}
	}
	
    /**
     * Returns the generated file name for the caller to store, or an empty string in test mode.
     * filePathToStore is joined by plain concatenation, so it must end with a separator. Example:
     * a format such as "%s_%d_%s" with user "u1", time 1700000000000 and "a.pdf" gives
     * "u1_1700000000000_a.pdf".
     */
    public static String uploadFile(FileRequest request) {
        String fileName;
        String filePath;
    	String filePathToStore = request.getFilePathToStore();
        MultipartFile file = request.getFile();    	
        // The client-supplied name is cut to its last path segment before it is used in the stored
        // path.
        String originalFileName = baseName(file.getOriginalFilename());
        if (!request.isTestCase()) {
        	fileName = String.format(request.getFileNameFormat(), request.getUserName(), Timestamp.from(Instant.now()).getTime(), originalFileName);
        	filePath = filePathToStore + fileName;
        } else {
        	// In test mode the original name is used unchanged as the stored name, and no
        	// generated name is returned.
        	fileName = "";
        	filePath = filePathToStore + originalFileName;
        }
        
    	// A null or empty old name means a plain upload. Otherwise replace also removes
    	// filePathToStore plus the old name.
    	if (StringUtils.isEmpty(request.getOldFileName())) {
    		upload(request, filePath);
    	} else {
            replace(request, filePath);
		}
        return fileName;
    }    
    
    /**
     * cleanPath turns backslashes into slashes and resolves ".." segments, and getFilename keeps
     * the text after the last slash. Example: "dir\..\x/y.pdf" becomes "x/y.pdf" and then "y.pdf".
     * A name ending in "/", such as "docs/", gives an empty segment and is rejected with 400. An
     * empty input returns empty.
     */
    private static String baseName(String originalFilename) {
        if (originalFilename == null) {
            return null;
        }
        String name = StringUtils.getFilename(StringUtils.cleanPath(originalFilename));
        if (name == null || ".".equals(name) || "..".equals(name)
                || (name.isEmpty() && !originalFilename.isEmpty())) {
            throw new FileException("Invalid file name.", HttpStatus.BAD_REQUEST);
        }
        return name;
    }

    private static void upload(FileRequest request, String filePath){
    	if (!request.isSftp()) {
    		uploadFile(request.getFile(), filePath, request.getApiUrl());
    	} else {
	        try {
	        	// The host name is resolved to an IP address first. A failed lookup throws
	        	// UnknownHostException, which is an IOException and is caught below.
	        	uploadFileSftp(request.getFile(), filePath, request.getFtpUser(), request.getFtpPassword(), IpAddressFinder.getIpAddress(request.getHost()));
	        } catch (SftpException | IOException | JSchException ex) {
	    		log.error("File upload failed through sftp", ex);
	    		throw new ServiceException("File upload failed.", HttpStatus.INTERNAL_SERVER_ERROR);
	        } 
    	}
    }
    
    /**
     * The new file is stored before the old one is deleted, so a failed upload keeps the old
     * document; an old file that cannot be deleted, such as one already gone, is only logged.
     */
    private static void replace(FileRequest request, String filePath){
    	// If this upload throws, the delete below never runs.
    	upload(request, filePath);
    	try {
	    	if (!request.isSftp()) {
	    		deleteFile(request.getFilePathToStore() + request.getOldFileName(), request.getApiUrl());
	    	} else {
	        	deleteFileSftp(request.getFilePathToStore() + request.getOldFileName(), request.getFtpUser(), request.getFtpPassword(), IpAddressFinder.getIpAddress(request.getHost()));
	    	}
    	} catch (FileException | SftpException | JSchException | IOException ex) {
    		// Catching FileException covers an HTTP delete failure, and IOException covers a
    		// failed host lookup. In every such case the new file stays and the method returns
    		// normally.
    		log.error("Old file {} was not deleted", request.getOldFileName(), ex);
    	}
    }
}
