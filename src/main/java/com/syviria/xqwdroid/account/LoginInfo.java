/*
 * Mutable account state shared by reference; its strings start empty rather than null.
 */
package com.syviria.xqwdroid.account;

/** 登录信息。登录成功后password存放用户中心返回的LOGIN-COOKIE */
public final class LoginInfo {
	public String username = "";
	public String password = "";
	public String weiboToken = "";
	public String weiboUid = "";
	public boolean remember;
}
