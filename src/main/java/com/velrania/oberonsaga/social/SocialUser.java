package com.velrania.oberonsaga.social;

/**
 * One account of a social network, as the connectors hand it to their listener.
 */
public class SocialUser {
	private String token;
	private String id;
	private String nickname;
	private String profileUrl;

	public String getToken() { return token; }
	public void setToken(String token) { this.token = token; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getNickname() { return nickname; }
	public void setNickname(String nickname) { this.nickname = nickname; }
	public String getProfileUrl() { return profileUrl; }
	public void setProfileUrl(String profileUrl) { this.profileUrl = profileUrl; }
}
