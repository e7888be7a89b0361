/*
 * Mutable record of one traffic order: a name plus total and used amounts as longs; nothing checks
 * that used stays within total, so trafficAll minus trafficUsed can be negative.
 */
package com.bribetor.hfyc.model.mine;

public class TrafficOrderInfo {
	private String trafficName;
	private long trafficAll;
	private long trafficUsed;

	public String getTrafficName() {
		return trafficName;
	}
	public void setTrafficName(String trafficName) {
		this.trafficName = trafficName;
	}
	public long getTrafficAll() {
		return trafficAll;
	}
	public void setTrafficAll(long trafficAll) {
		this.trafficAll = trafficAll;
	}
	public long getTrafficUsed() {
		return trafficUsed;
	}
	public void setTrafficUsed(long trafficUsed) {
		this.trafficUsed = trafficUsed;
	}
	
}
