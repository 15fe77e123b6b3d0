/*
 * Shows the preference screen from R.xml.settings after pointing the PreferenceManager at the file
 * named by LiveWallpaper.SHARED_PREFS_NAME.
 */
package prinelix.livewallpaper5;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Pantalla de ajustes del fondo animado. Guarda en las preferencias SHARED_PREFS_NAME que lee el
 * motor.
 */
public class LiveWallpaperSettings extends PreferenceActivity{
	// Version de prueba: el motor fuerza sus opciones y no toca musica mientras sea true.
	public static boolean esDemo=true;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// This must come before addPreferencesFromResource, or the preferences would bind to the
		// default shared preferences file instead.
		getPreferenceManager().setSharedPreferencesName(LiveWallpaper.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.settings);
	}
}
