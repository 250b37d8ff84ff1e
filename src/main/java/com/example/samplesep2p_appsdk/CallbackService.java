/*
 * Forwards registration of the LAN-search and event callbacks to WorkService; the nested
 * interfaces add nothing to WorkService's, so implementations can be passed straight through.
 */
package com.example.samplesep2p_appsdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.smart.WorkService;

/**
 * The camera SDK's callbacks are received by WorkService, which registers itself with the SDK.
 * This service only gives MyCamera that callback surface under its own name.
 */
public class CallbackService extends Service {

	public interface ILANSearch extends WorkService.ILANSearch {
	}

	public interface IEvent extends WorkService.IEvent {
	}

	public static void setLANSearchInterface(ILANSearch ilan) {
		WorkService.setLANSearchInterface(ilan);
	}

	public static void setEventInterface(IEvent ie) {
		WorkService.setEventInterface(ie);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service cannot be bound.
		return null;
	}
}
