/*
 * Turns a status or error code into a short Chinese message with a single switch. Codes fall into
 * the groups 1000–1016, 2001 and 2003, 3002–3012, and 4001. Any other value, including 0 or a
 * negative number, gets the unknown-error text.
 */
package com.amap.sctx;

/**
 * 错误码说明。
 */
public class SCTXConfig {

	/**
	 * 错误码对应的简短说明；1001 的说明后面由调用方接上 "错误码]"。
	 */
	public static String getErrorDetail(int errorCode) {
		// The result is never null, so callers can concatenate it directly.
		switch (errorCode) {
			case 1000:
				return "路线和位置多次上传失败";
			case 1001:
				return "算路失败[错误码:";
			case 1002:
				return "司机位置长时间未更新，开启本地算路";
			case 1003:
				return "已收到服务端路线，停止本地算路";
			case 1004:
				return "途经点已变更";
			case 1005:
				return "终点已变更";
			case 1006:
				return "终点变更完成";
			case 1007:
				return "终点变更超时";
			case 1008:
				return "途经点变更完成";
			case 1009:
				return "途经点变更超时";
			case 1010:
				return "变更请求失败";
			case 1011:
				return "上车点已变更";
			case 1012:
				return "上车点变更完成";
			case 1013:
				return "上车点变更超时";
			case 1014:
				return "上车点已被其他端变更";
			case 1015:
				return "终点已被其他端变更";
			case 1016:
				return "途经点已被其他端变更";
			case 2001:
				return "该订单暂无路线数据";
			case 2003:
				return "订单状态与司机端不一致";
			case 3002:
				return "获取可选路线失败";
			case 3003:
				return "选路消息已发送";
			case 3004:
				return "选路消息发送失败";
			case 3005:
				return "司机端已重新算路";
			case 3006:
				return "加载所选路线失败";
			case 3007:
				return "选路成功";
			case 3008:
				return "选路失败，未找到该路线";
			case 3009:
				return "司机偏航，已重新算路";
			case 3010:
				return "订单有途经点，不能选路";
			case 3011:
				return "刷新路线过于频繁，请稍后再试";
			case 3012:
				return "终点不一致，不能选路";
			case 4001:
				return "司机端GPS信号弱";
			// Gaps inside the ranges, such as 2002 or 3001, also end up here.
			default:
				return "未知错误";
		}
	}
}
