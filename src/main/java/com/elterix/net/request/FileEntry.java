/*
 * Pairs a multipart form field name with the path of the file to upload under it.
 */
package com.elterix.net.request;

/**
 * 文件上传实体bean
 */
public final class FileEntry {
	private String name;
	private String path;

	public final String getName() {
		return name;
	}

	public final String getPath() {
		return path;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setPath(String path) {
		this.path = path;
	}
}
