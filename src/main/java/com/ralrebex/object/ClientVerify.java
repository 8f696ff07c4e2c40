/*
 * Plain holder for the result of a client version check: new and update versions, a download URL,
 * a must-update marker and a message, all strings with no parsing or validation.
 */
package com.ralrebex.object;

public class ClientVerify {

	private String newVersion;
	private String updateVersion;
	private String updateURL;
	/**
	 * Kept as a String rather than a boolean, so callers compare its text themselves.
	 */
	private String mustUpdate;
	private String updateMessage;

	public String getNewVersion() {
		return newVersion;
	}

	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}

	public String getUpdateVersion() {
		return updateVersion;
	}

	public void setUpdateVersion(String updateVersion) {
		this.updateVersion = updateVersion;
	}

	public String getUpdateURL() {
		return updateURL;
	}

	public void setUpdateURL(String updateURL) {
		this.updateURL = updateURL;
	}

	public String getMustUpdate() {
		return mustUpdate;
	}

	public void setMustUpdate(String mustUpdate) {
		this.mustUpdate = mustUpdate;
	}

	public String getUpdateMessage() {
		return updateMessage;
	}

	public void setUpdateMessage(String updateMessage) {
		this.updateMessage = updateMessage;
	}

}
