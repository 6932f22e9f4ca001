package com.priroria.framework.interfaces;

import com.priroria.framework.tasks.RequestTask;

/**
 * Receives the body and status of a finished RequestTask; a status of 0 means no connection.
 */
public interface ApiResponse {
	void handleResponse(String response, int responseCode, RequestTask requestTask);
}
