package com.evvenor.madagascar;

/** A scheduled notification: its text, the time it is due, and whether it was shown. */
public class NotificationObject {
	private final long time;
	private final String text;
	private boolean checked;

	public NotificationObject(long time, String text) {
		this.time = time;
		this.text = text;
	}

	public long getTime() {
		return time;
	}

	public String getText() {
		return text;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
