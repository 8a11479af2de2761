package com.zallador.client;

/**
 * Stand-in for the host server's per-thread invocation context: the tenant, stage and user of the
 * service call running on this thread. The host (or a test) sets it with setCurrentState.
 */
public class ServerInvokeState
{
	private static final ThreadLocal<ServerInvokeState> CURRENT = new ThreadLocal<>();

	private final String tenantId;
	private final String stage;
	private final String userName;

	public ServerInvokeState(String tenantId, String stage, String userName) {
		this.tenantId = tenantId;
		this.stage = stage;
		this.userName = userName;
	}

	/** The state of this thread's invocation, or null when none is set. */
	public static ServerInvokeState getCurrentState() {
		return CURRENT.get();
	}

	/** Sets this thread's state; null clears it. */
	public static void setCurrentState(ServerInvokeState state) {
		if (state == null)
			CURRENT.remove();
		else
			CURRENT.set(state);
	}

	public String getTenantId() {
		return tenantId;
	}

	public String getStage() {
		return stage;
	}

	public String getUserName() {
		return userName;
	}
}
