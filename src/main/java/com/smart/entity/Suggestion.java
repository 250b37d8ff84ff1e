package com.smart.entity;

import java.io.Serializable;

/**
 * A feedback message: the user's id and the text entered.
 */
public class Suggestion implements Serializable {
	private static final long serialVersionUID = 1L;
	private String user_id;
	private String info;

	public Suggestion() {
	}

	public Suggestion(String user_id, String info) {
		this.user_id = user_id;
		this.info = info;
	}
}
