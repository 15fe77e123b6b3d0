package prinelix.livewallpaper5;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.android.internal.view.BaseSurfaceHolder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Sustituto de la pantalla del dispositivo (parte del anfitrion, no del programa): Robolectric no
 * da ventana al motor, asi que lockCanvas pinta sobre un Bitmap del tamaño de la pantalla por
 * defecto, que guarda el ultimo fotograma publicado.
 */
@Implements(value=BaseSurfaceHolder.class, isInAndroidSdk=false)
public class ShadowPantalla{
	private Bitmap pantalla;
	private int fotogramas=0;

	/**
	 * A real holder can return null when there is no surface; this lockCanvas always returns a
	 * canvas, sized to the default display.
	 */
	@Implementation
	protected Canvas lockCanvas() {
		if (pantalla==null)
		{
			DisplayMetrics metrics=new DisplayMetrics();
			((WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
			pantalla=Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		}
		return new Canvas(pantalla);
	}

	@Implementation
	protected void unlockCanvasAndPost(Canvas canvas) {
		fotogramas++;
	}

	public Bitmap getPantalla() {
		return pantalla;
	}

	public int getFotogramas() {
		return fotogramas;
	}
}
