/*
 * Plays the host's role for LiveWallpaper, then asserts on what the engine draws and plays.
 * arrancar builds the service and engine and sends the surface callbacks. esperar advances the
 * main looper's fake clock so that posted frames run. santa reads the last published frame from
 * ShadowPantalla. sonando inspects the MediaPlayers that the create listener collects. The static
 * flags esDemo and ordenPararMusica are changed by the tests and reset after each one.
 */
package prinelix.livewallpaper5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Los trabajos del fondo como los hace el anfitrion: el servicio crea el motor, el motor pinta en
 * la pantalla sustituta (320x470 por defecto) y los ajustes cambian en la pantalla de ajustes.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest{
	private LiveWallpaper servicio;
	private LiveWallpaper.TestPatternEngine motor;
	private SurfaceHolder holder;
	private ShadowPantalla pantalla;
	/**
	 * Every MediaPlayer created during the test, in creation order. The create listener in
	 * preparar fills it, and sonando looks only at the last entry.
	 */
	private final List<MediaPlayer> reproductores=new ArrayList<>();

	@Before
	public void preparar() {
		// An empty MediaInfo for any data source lets ShadowMediaPlayer prepare and start whatever
		// source the engine sets.
		ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((reproductor, sombra) -> reproductores.add(reproductor));
	}

	@After
	public void restaurar() {
		// esDemo goes back to true, its declared default, so a test that turns demo mode off does
		// not leak into the next one.
		LiveWallpaperSettings.esDemo=true;
		Incoming.ordenPararMusica=false;
	}

	/**
	 * The callbacks follow the host's order: engine, onCreate, surface created, surface changed at
	 * 320x470. Visibility is left to each test, so each test decides when drawing starts.
	 */
	private void arrancar() {
		servicio=Robolectric.setupService(LiveWallpaper.class);
		motor=(LiveWallpaper.TestPatternEngine) servicio.onCreateEngine();
		holder=motor.getSurfaceHolder();
		pantalla=Shadow.extract(holder);
		motor.onCreate(holder);
		motor.onSurfaceCreated(holder);
		motor.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 320, 470);
	}

	private void esperar(int milisegundos) {
		// Runs every callback due within the given simulated time, without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milisegundos));
	}

	/**
	 * Down, an optional move, then up, all with the same timestamp t. A plain tap (xFinal equal to
	 * x) sends no move event.
	 */
	private void tocar(float x, float y, float xFinal) {
		long t=SystemClock.uptimeMillis();
		motor.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		if (xFinal!=x) {motor.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, xFinal, y, 0));}
		motor.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, xFinal, y, 0));
	}

	private void tocarCentro() {
		// The centre of the 320x470 surface.
		tocar(160, 235, 160);
	}

	private boolean sonando() {
		// False when no player has been created yet. Players created earlier are ignored even if
		// they are still started.
		return !reproductores.isEmpty()
				&& shadowOf(reproductores.get(reproductores.size()-1)).getState()==ShadowMediaPlayer.State.STARTED;
	}

	// Pixeles rojos de Santa en el ultimo fotograma, y su x media.
	private int[] santa() {
		// Example: red pixels at x 10 and 20 give {2, 15}. The integer division truncates the
		// mean, and a frame with no red pixels gives {0, -1}.
		Bitmap b=pantalla.getPantalla();
		int n=0;
		int sumaX=0;
		for (int y=0;y<b.getHeight();y++)
			for (int x=0;x<b.getWidth();x++)
			{
				int c=b.getPixel(x, y);
				if (Color.red(c)>150 && Color.green(c)<50 && Color.blue(c)<50) {n++;sumaX+=x;}
			}
		return new int[]{n, n==0 ? -1 : sumaX/n};
	}

	private static Field campo(Object objeto, String nombre) throws Exception {
		// getDeclaredField sees only fields of the object's own class, so an inherited field name
		// throws NoSuchFieldException.
		Field f=objeto.getClass().getDeclaredField(nombre);
		f.setAccessible(true);
		return f;
	}

	// Pulsa la fila de la pantalla de ajustes y, en una lista, la opcion del dialogo que abre.
	private void elegir(int fila, int opcion) {
		// A fresh settings activity is built on every call. A negative opcion only clicks the row,
		// which is what a checkbox row needs.
		LiveWallpaperSettings ajustes=Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();
		ajustes.getListView().performItemClick(null, fila, fila);
		// El dialogo se cierra por un post a su vista, que solo corre una vez mostrada.
		shadowOf(Looper.getMainLooper()).idle();
		if (opcion>=0)
		{
			((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, opcion, opcion);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void visibleSePintaSoloYOcultoODestruidoDejaDePintar() throws Exception {
		arrancar();
		// El ultimo de los 50 copos (nieve "average") sigue sin usar. Quieto y 1 px mas alla del
		// margen izquierdo, entra por el derecho y se queda dentro.
		Object copo=motor.particula[49];
		campo(copo, "creada").setBoolean(copo, true);
		campo(copo, "x").setFloat(copo, -6);
		motor.mueveParticulas();
		motor.mueveParticulas();
		assertEquals(324f, campo(copo, "x").getFloat(copo), 0f);

		motor.onVisibilityChanged(true);
		esperar(1000);
		// More than 20 frames must be published in one simulated second.
		assertTrue(pantalla.getFotogramas()>20);
		assertTrue(santa()[0]>100);
		// The point (300,300) must hold only the plain background colour in the last frame.
		assertEquals(Color.rgb(10, 16, 48), pantalla.getPantalla().getPixel(300, 300));

		motor.onVisibilityChanged(false);
		int fotogramas=pantalla.getFotogramas();
		esperar(1000);
		// While hidden, the frame count must not move at all.
		assertEquals(fotogramas, pantalla.getFotogramas());

		motor.onVisibilityChanged(true);
		// Visible again, but with the surface destroyed, no frame may be published.
		motor.onSurfaceDestroyed(holder);
		fotogramas=pantalla.getFotogramas();
		esperar(1000);
		assertEquals(fotogramas, pantalla.getFotogramas());

		motor.onVisibilityChanged(true);
		// The same holds after onDestroy, even though visibility was set to true first.
		motor.onDestroy();
		fotogramas=pantalla.getFotogramas();
		esperar(1000);
		assertEquals(fotogramas, pantalla.getFotogramas());
	}

	@Test
	public void elDesplazamientoDelEscritorioMueveLaEscena() {
		arrancar();
		// La estrella (136,209) del fondo cae en (83,128) con el desplazamiento 0, y fuera con el 1.
		motor.onOffsetsChanged(0, 0, 0.5f, 0, 0, 0);
		assertTrue(Color.red(pantalla.getPantalla().getPixel(83, 128))>150);
		motor.onOffsetsChanged(1, 0, 0.5f, 0, 0, 0);
		assertTrue(Color.red(pantalla.getPantalla().getPixel(83, 128))<60);
	}

	@Test
	public void unToqueEnElCentroAlternaLasPistasYArrastrarMueveASanta() {
		// Demo mode would otherwise block all music.
		LiveWallpaperSettings.esDemo=false;
		arrancar();
		motor.onVisibilityChanged(true);
		tocarCentro();
		assertTrue(sonando());

		esperar(400);
		// The baseline mean x, taken before the drag.
		int santaX=santa()[1];
		// Arrastrar 100 px en el centro lleva a Santa con el dedo y no toca la musica; tocar fuera
		// del centro tampoco.
		tocar(100, 235, 200);
		tocar(20, 235, 20);
		assertTrue(sonando());
		esperar(40);
		// The drag covered 100 px; within 40 ms Santa's mean x must be more than 70 px to the
		// right of the baseline.
		assertTrue(santa()[1]>santaX+70);

		tocarCentro();
		assertFalse(sonando());
		// The first player must reach END, which means it was released, not merely paused.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(reproductores.get(0)).getState());
		tocarCentro();
		assertTrue(sonando());
		assertEquals(2, reproductores.size());
		// The third tap creates a new player with a different data source, so the taps alternate
		// between tracks.
		assertNotEquals(shadowOf(reproductores.get(0)).getDataSource(), shadowOf(reproductores.get(1)).getDataSource());

		// Destruido el motor, la pista se para y se libera.
		motor.onDestroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(reproductores.get(1)).getState());
	}

	@Test
	public void unCambioEnLosAjustesLlegaAlMotorYParaLaMusica() {
		LiveWallpaperSettings.esDemo=false;
		arrancar();
		motor.onVisibilityChanged(true);
		esperar(400);
		assertTrue(santa()[0]>100);
		tocarCentro();

		// Fila 4: Santa. Opcion 3: "4", sin Santa.
		elegir(4, 3);
		// The chosen option is stored as the string "4" under livewallpaper_santa, in the file the
		// engine reads.
		assertEquals("4", servicio.getSharedPreferences(LiveWallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE)
				.getString("livewallpaper_santa", null));
		// Music stops as soon as the setting changes, with no wait.
		assertFalse(sonando());
		esperar(100);
		// Within 100 ms, the frames carry no Santa pixels.
		assertEquals(0, santa()[0]);
	}

	@Test
	public void unaCasillaMarcadaApagaSuFuncion() {
		LiveWallpaperSettings.esDemo=false;
		arrancar();
		// Fila 6: "No music".
		elegir(6, -1);
		tocarCentro();
		// No player is ever created, not just a player left unstarted.
		assertTrue(reproductores.isEmpty());
	}

	@Test
	public void enModoDemoMandanSusOpcionesYNoHayMusica() {
		// commit writes synchronously before the engine starts. Demo mode must override this saved
		// "4", since Santa still appears.
		RuntimeEnvironment.getApplication().getSharedPreferences(LiveWallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString("livewallpaper_santa", "4").commit();
		arrancar();
		motor.onVisibilityChanged(true);
		esperar(400);
		assertTrue(santa()[0]>100);
		tocarCentro();
		assertTrue(reproductores.isEmpty());
	}

	@Test
	public void alSonarElTelefonoSeParaLaMusicaEnElSiguienteFotograma() {
		LiveWallpaperSettings.esDemo=false;
		arrancar();
		motor.onVisibilityChanged(true);
		tocarCentro();
		// The same Intent is reused, and putExtra replaces the state each time. Only ringing may
		// stop the music; offhook must not.
		Intent estado=new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		servicio.sendBroadcast(estado.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
		esperar(100);
		assertTrue(sonando());
		servicio.sendBroadcast(estado.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		// The stop happens on a frame, so time must pass before checking.
		esperar(100);
		assertFalse(sonando());
	}

	@Test
	public void mostrarUOcultarElFondoParaLaMusica() {
		LiveWallpaperSettings.esDemo=false;
		arrancar();
		tocarCentro();
		motor.onVisibilityChanged(true);
		// A visibility change in either direction must leave no player started, whether the tap
		// happened while hidden or while visible.
		assertFalse(sonando());
		tocarCentro();
		motor.onVisibilityChanged(false);
		assertFalse(sonando());
	}
}
