/*
 * Declares the sharing actions the game asks of a platform: mail, message, tweet, Facebook post
 * and LINE post, each taking only text.
 */
package com.tallerex.kasukabecity.logic;

public interface SocialManager {

	public void sendMail(String title, String content);

	public void sendMessage(String title, String content);

	public void tweet(String tweet);

	public void postMessageToFaceBook(String str);

	public void postMessageToLine(String str);
}
