package com.dortedex.announcement.service.api.utils;

import java.io.InputStream;

import org.springframework.core.io.InputStreamResource;

/**
 * An uploaded file's stream that reports the original file name and size, so a multipart request
 * sends it as a file part.
 */
public class MultipartInputStreamFileResource extends InputStreamResource {

	private final String filename;
	private final long size;

	public MultipartInputStreamFileResource(InputStream inputStream, String filename, long size) {
		super(inputStream);
		this.filename = filename;
		this.size = size;
	}

	/**
	 * Without a file name, the part is not written as a file upload.
	 */
	@Override
	public String getFilename() {
		return filename;
	}

	/**
	 * Overridden so the size comes from the upload. The default would read the one-shot stream to
	 * count it.
	 */
	@Override
	public long contentLength() {
		return size;
	}
}
