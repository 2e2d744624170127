/*
 * Parses the pipe-separated user info from a successful login and shows it on the GameActivity as
 * the user's info card. It also stores the rating and VIP status in that activity.
 */
package com.syviria.xqwdroid;

import com.chess.util.NumberUtils;

final class UserInfoHandler implements ResponseCallback {
	final GameActivity activity;

	UserInfoHandler(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onUserInfo(String info) {
		String[] userInfo = info.split("\\|");
		// At least 8 fields are required, although only indexes 1 to 6 are read; split drops
		// trailing empty fields, so those count as missing. For example, "a|10|1500|3|250|2|5|x"
		// gives 10 wins, rating 1500, level 3, points 250, VIP, and 5 free.
		if (userInfo.length < 8) {
			activity.showMessage("无法访问用户中心，请稍后再试", true);
		} else {
			int wins = NumberUtils.parseInt(userInfo[1]);
			activity.rating = NumberUtils.parseInt(userInfo[2]);
			int level = NumberUtils.parseInt(userInfo[3]);
			int points = NumberUtils.parseInt(userInfo[4]);
			activity.vip = userInfo[5].equals("2");
			int free = NumberUtils.parseInt(userInfo[6]);
			// A wins count equal to twice levels.length gets a "+" suffix, and a level of 0 leaves
			// out the rank part.
			activity.showInfo("净胜 " + wins + (wins == GameActivity.levels.length * 2 ? "+" : "") + " 场，等级分："
				+ activity.rating + (level == 0 ? "" : "，排名第" + level + "名") + "；\n\n"
				+ (activity.vip ? "本选手是VIP选手，可无限次悔棋。"
				: "还有 " + free + " 次免费悔棋机会，账户余额是 " + NumberUtils.formatAmount(points) + " 元。"),
				activity.loginInfo.username + "的参赛证");
		}
	}
}
