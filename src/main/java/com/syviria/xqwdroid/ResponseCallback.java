/*
 * A single-method callback; implementers get the whole reply text in one String.
 */
package com.syviria.xqwdroid;

/** 接收登录成功后用户中心返回的用户信息 */
interface ResponseCallback {
	void onUserInfo(String info);
}
