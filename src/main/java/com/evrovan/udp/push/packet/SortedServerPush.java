/*
 * Adds a measured response time to a server address so that a list of them sorts fastest first
 * under the natural ordering.
 */
package com.evrovan.udp.push.packet;

public class SortedServerPush extends ServerPush implements Comparable {

	public static final String RESPONSE_TIME = "response_time";

	private long responseTime;

	public int compareTo(SortedServerPush sortedServerPush) {
		if (sortedServerPush != null) {
			if (this == sortedServerPush) {
				return 0;
			} else if (this.getResponseTime() < sortedServerPush
					.getResponseTime()) {
				return -1;
			} else if (this.getResponseTime() > sortedServerPush
					.getResponseTime()) {
				return 1;
			} else {// 相等
				return 0;
			}
		}
		// A null argument returns 1, ranking this object after null.
		return 1;
	}

	public int compareTo(Object object) {
		// The cast means comparing against an object of any other type throws ClassCastException.
		return compareTo((SortedServerPush) object);
	}

	public long getResponseTime() {
		return responseTime;
	}

	public void setResponseTime(long responseTime) {
		this.responseTime = responseTime;
	}

	public String toString() {
		return super.toString();
	}
}
