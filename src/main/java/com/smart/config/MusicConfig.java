/*
 * Declares a private boolean isPlay and a private int playModel, with no accessors or constructor.
 */
package com.smart.config;

public class MusicConfig {
	private boolean isPlay;
	private int playModel;
}
