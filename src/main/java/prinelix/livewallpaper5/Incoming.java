/*
 * Sets a static flag when a phone-state broadcast reports ringing; the receiver only ever sets it,
 * so whoever reads it must clear it.
 */
package prinelix.livewallpaper5;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Recibe el estado del telefono. Al sonar una llamada pide al motor que pare la musica en el
 * siguiente fotograma.
 */
public class Incoming extends BroadcastReceiver{
	public static boolean ordenPararMusica=false;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Comparing from the constant means a broadcast without the state extra gives false, not
		// an exception; offhook and idle leave the flag as it was.
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE)))
		{ordenPararMusica=true;}
	}
}
