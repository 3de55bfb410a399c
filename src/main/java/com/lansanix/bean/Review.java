/*
 * Immutable review with author, date, content and a score parsed from text.
 */
package com.lansanix.bean;

public class Review {
	private String username;
	private String date;
	private float score;
	private String content;
	
	public Review(String username, String date, String score, String content) {
		this.username = username;
		this.date = date;
		// A bad or null score is ignored and leaves score at 0.0f, so a zero may mean either a
		// real zero or unparsable input.
		try {
			this.score = Float.valueOf(score);
		} catch (Exception e) {
			//ignore
		}
		this.content = content;
	}

	public String getUsername() {
		return username;
	}

	public String getDate() {
		return date;
	}

	public float getScore() {
		return score;
	}

	public String getContent() {
		return content;
	}

	@Override
	public String toString() {
		return "Review [username=" + username + ", date=" + date + ", score="
				+ score + ", content=" + content + "]";
	}
}
