package prinelix.livewallpaper5;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperSettingsTest {
	@Test
	public void elValorElegidoQuedaEnLasPreferenciasDelFondo() {
		LiveWallpaperSettings ajustes=Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();
		// Fila 0: cantidad de nieve. Opcion 0 del dialogo: "low".
		ajustes.getListView().performItemClick(null, 0, 0);
		// El dialogo se cierra por un post a su vista, que solo corre una vez mostrada.
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("low", ajustes.getSharedPreferences(LiveWallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE)
				.getString("livewallpaper_nieve", null));
	}
}
