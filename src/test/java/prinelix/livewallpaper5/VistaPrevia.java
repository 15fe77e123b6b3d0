/*
 * Drives LiveWallpaper's engine through the host callbacks at the default display size and lets
 * three simulated seconds of frames run. It then writes the last frame as a PNG and prints the
 * frame count and the file path.
 */
package prinelix.livewallpaper5;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

/**
 * Arranque: hace la parte del anfitrion, como la vista previa del selector de fondos, y guarda la
 * pantalla en target/preview.png. Se lanza con: mvn test -Dtest=VistaPrevia
 */
@RunWith(RobolectricTestRunner.class)
public class VistaPrevia{
	@Test
	public void mostrar() throws Exception {
		LiveWallpaper servicio=Robolectric.setupService(LiveWallpaper.class);
		WallpaperService.Engine motor=servicio.onCreateEngine();
		SurfaceHolder holder=motor.getSurfaceHolder();
		ShadowPantalla pantalla=Shadow.extract(holder);
		// Using the default display size makes the surface match the bitmap ShadowPantalla
		// allocates, which is also sized from the default display.
		int ancho=servicio.getResources().getDisplayMetrics().widthPixels;
		int alto=servicio.getResources().getDisplayMetrics().heightPixels;
		motor.onCreate(holder);
		motor.onSurfaceCreated(holder);
		motor.onSurfaceChanged(holder, PixelFormat.RGBA_8888, ancho, alto);
		motor.onVisibilityChanged(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The path is relative, so it resolves against the working directory, which is the project
		// folder under Maven.
		File imagen=new File("target/preview.png");
		try (FileOutputStream salida=new FileOutputStream(imagen))
		{pantalla.getPantalla().compress(Bitmap.CompressFormat.PNG, 100, salida);}
		System.out.println(pantalla.getFotogramas()+" frames drawn on a "+ancho+"x"+alto+" screen: "+imagen.getAbsolutePath());
	}
}
