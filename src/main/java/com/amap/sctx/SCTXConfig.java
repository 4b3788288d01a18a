package com.amap.sctx;

/**
 * 错误码说明。
 */
public class SCTXConfig {

	/**
	 * 错误码对应的简短说明；1001 的说明后面由调用方接上 "错误码]"。
	 */
	public static String getErrorDetail(int errorCode) {
		switch (errorCode) {
			case 1000:
				return "Uploading the route and position failed repeatedly";
			case 1001:
				return "Route calculation failed [code:";
			case 1002:
				return "Driver position not updating; fallback route planning started";
			case 1003:
				return "Server route received; local fallback route dropped";
			case 1004:
				return "Way points changed";
			case 1005:
				return "Destination changed";
			case 1006:
				return "Destination change completed";
			case 1007:
				return "Destination change timed out";
			case 1008:
				return "Way point change completed";
			case 1009:
				return "Way point change timed out";
			case 1010:
				return "Point change request failed";
			case 1011:
				return "Pickup point changed";
			case 1012:
				return "Pickup point change completed";
			case 1013:
				return "Pickup point change timed out";
			case 1014:
				return "Pickup point changed by the other side";
			case 1015:
				return "Destination changed by the other side";
			case 1016:
				return "Way points changed by the other side";
			case 2001:
				return "No route data for this order";
			case 2003:
				return "Order state does not match the driver's state";
			case 3002:
				return "Failed to get the route choices";
			case 3003:
				return "Route choice sent";
			case 3004:
				return "Failed to send the route choice";
			case 3005:
				return "Driver's route was replanned";
			case 3006:
				return "Failed to load the chosen route";
			case 3007:
				return "Route selected";
			case 3008:
				return "Route selection failed: route not found";
			case 3009:
				return "Driver left the route; route replanned";
			case 3010:
				return "Route choice not used: the order has way points";
			case 3011:
				return "Route choices refreshed too often; try again later";
			case 3012:
				return "Route choice not used: the destination differs";
			case 4001:
				return "Driver's GPS signal is weak";
			default:
				return "Unknown error";
		}
	}
}
